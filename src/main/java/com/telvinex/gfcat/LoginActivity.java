package com.telvinex.gfcat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;

/**
 * Login through the web page. The host implements gfCocos2dxInterface, puts itself in
 * gfInterface and starts this activity; the page's setLogin reaches the host's onLoginEvent.
 */
public class LoginActivity extends Activity {
	private static final int RC_LOGIN = 1;
	// Placeholders: the real addresses are not in the sources.
	public static String loginUrl = "https://gf.example/login.aspx";
	public static String billinglistUrl = "https://gf.example/billing/billinglist.aspx";
	public static String mycardWalletUrl = "https://gf.example/billing/mycardwallet.aspx";
	public static String UserGameId = null;
	public static JSONArray chargeData = null;
	public static gfCocos2dxInterface gfInterface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", loginUrl);
		startActivityForResult(intent, RC_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// setLogin sends the "data" bundle only for a successful login.
		if (requestCode == RC_LOGIN && data != null) {
			Bundle login = data.getBundleExtra("data");
			UserGameId = login.getString("UserGameId");
			gfInterface.onLoginEvent(String.valueOf(login.getLong("G_SID")), login.getString("G_ACC"), login.getString("G_AcceptToken"));
		}
		finish();
	}
}

/*
 * Opens MainActivity with the caller's user, product and extra values as intent extras, skipping
 * any that are null so the receiver finds those keys absent.
 */
package com.telvinex.inappbilling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class StartBilling extends ActionBarActivity {
	Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
	
	/**
	 * Must be called after onCreate, because the intent is built from mContext.
	 */
	public void startBilling(String userid, String product, String facextra){
		Intent intent = new Intent(mContext, MainActivity.class);
		if (userid != null)
			intent.putExtra("userid", userid);
		if (product != null)
			intent.putExtra("product", product);
		if (facextra != null)
			intent.putExtra("facextra", facextra);
		startActivity(intent);
	}
	
	public void startBilling(String userid, String product, String facextra, String title, int resid){
		Intent intent = new Intent(mContext, MainActivity.class);
		if (userid != null)
			intent.putExtra("userid", userid);
		if (product != null)
			intent.putExtra("product", product);
		if (facextra != null)
			intent.putExtra("facextra", facextra);
		if (title != null)
			intent.putExtra("title", title);
		// resid is a primitive, so it is always added, unlike the nullable strings.
		intent.putExtra("resid", resid);
		startActivity(intent);
	}
}

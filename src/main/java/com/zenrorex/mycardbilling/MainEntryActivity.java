/*
 * Shows a billing entry screen with two buttons, and stores launch settings that
 * OnlineShoppingActivity reads. onCreate must run first: it replaces the default userid, product
 * and facextra with intent extras and sets the static title, resid and gid. The shopping button
 * opens OnlineShoppingActivity with the user fields. The store-point button runs StorePointTask,
 * which sends a GET request built from the same fields and reads one JSON line on a background
 * thread. It then builds a URL from that reply's fields and opens StorePoint with it, or shows an
 * error alert if nothing was read.
 */
package com.zenrorex.mycardbilling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainEntryActivity extends Activity {
	/**
	 * Static so OnlineShoppingActivity can read it through GetResId; onCreate sets it to the
	 * "resid" extra, or to btn_star when that extra is absent.
	 */
	static int resid;
	static String title = "Billing";
	/**
	 * Read directly by OnlineShoppingActivity to build its item-list URL; it stays "0" unless a
	 * "gid" extra arrives.
	 */
	public static String gid = "0";
	private Button onlineShoppingBtn;
	private Button storePointBtn;
	
	ProgressDialog mProgressDialog;
	/**
	 * Written on the background thread: reset to false at each run and set to true only once a
	 * response line was read; doInBackground returns it.
	 */
	private Boolean isOnlineBuy;
	/**
	 * Holds only the first line of the response, written in doInBackground and parsed later in
	 * onPostExecute on the UI thread.
	 */
	private String jsonString;
	private final String startURL = 
"http://billing.example/billing/api/phone/mUrl.aspx";

	// default userid/product/facextra, overridden by intent extras
	private final String TAG = "SDK1";
	private String userid = "test";
	private String product = "wnt";
	private String facextra = "1_oookk";
	private Handler handler;
	private String product_ad = "test";

	/**
	 * The order userid, product, facextra matches the info array that OnlineShoppingActivity
	 * passes to its adapter.
	 */
	public String [] getUserInfo () {
		return new String [] {userid, product, facextra};
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, and
        // setFeatureDrawableResource below depends on this feature.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

		String pgName = getPackageName();
		// Layouts, ids and strings are looked up by name in the running app's package, so they
		// must exist under exactly these names there.
		setContentView(getResources().getIdentifier("mycard_billing_lib_main_entry_activity", "layout", pgName ));
       
		onlineShoppingBtn = (Button) findViewById(getResources().getIdentifier("myCardOnlineShoppingBtn", "id", pgName ));
    	storePointBtn = (Button) findViewById(getResources().getIdentifier("myCardStorePointBtn", "id", pgName ));
    	
    	onlineShoppingBtn.setOnClickListener(onlineShoppingBtnListener);
    	storePointBtn.setOnClickListener(storePointBtnListener);
    	
    	Intent intent = getIntent();
    			
    	// An extra replaces a default only when present, e.g. with no "product" extra, product
    	// stays "wnt".
    	if(intent.getStringExtra("userid") != null)
    		userid = intent.getStringExtra("userid");
    	
        if(intent.getStringExtra("product") != null)
        	product = intent.getStringExtra("product");
        
    	if(intent.getStringExtra("facextra") != null)
    		facextra = intent.getStringExtra("facextra");

    	if(intent.getStringExtra("title") != null)
    		title = intent.getStringExtra("title");
    	
    	resid = intent.getIntExtra("resid", android.R.drawable.btn_star);
    	
    	if(intent.getStringExtra("gid") != null)
    		gid = intent.getStringExtra("gid");

   		setTitle(title);

    	getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, resid);

    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

	public static String GetTitleText() {
		return title;
	}

	public static int GetResId() {
		return resid;
	}

    /**
     * Takes the full request URL as params[0]; the Boolean result tells onPostExecute whether a
     * reply line was received.
     */
    class StorePointTask extends AsyncTask<String, String, Boolean> {
    	@Override
    	protected void onPreExecute() {
    		String msg = getText(
    				getResources().getIdentifier("please_wait", "string", getPackageName())).toString();

    		mProgressDialog = ProgressDialog.show(MainEntryActivity.this, "", msg, true );
    		super.onPreExecute();
    	}    	
    	
    	@Override
    	protected Boolean doInBackground(String... params) {
    		isOnlineBuy = false;
    		
    		String urlString = params[0];
    		HttpURLConnection conn = null;
    		
    		try {
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
    			// The connection may take 15 s and each read 10 s; a timeout lands in the
    			// SocketTimeoutException branch, so the result stays false.
    			conn.setConnectTimeout(15000);
    			conn.setReadTimeout(10000);
    			conn.setRequestMethod("GET");
    			conn.connect();

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
																				 "UTF-8"));

    			// readLine returns null on an empty body, which also leaves the result false.
    			if ((jsonString = reader.readLine()) != null) {
					Log.d(TAG, "jsonString received");
					isOnlineBuy = true;
					reader.close();
				}
   			} catch (SocketTimeoutException e) {
   				e.printStackTrace();
   				Log.d(TAG, "socket timeout error");
   			} catch (Exception e) {
   				e.printStackTrace();
   				Log.d(TAG, "jsonString error");
    		} finally {
    			if (conn != null) conn.disconnect();
    		}

    		return isOnlineBuy;
    	}
    	
    	@SuppressLint("ParserError")
    	@Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);

			if(result) {
				String user_authCode, user_tradeType, user_hash, user_facMemId, user_facId;
				
				user_authCode = "";
				user_tradeType = "";
				user_hash = "";
				user_facMemId = "";
				user_facId = "";
				String postUrl = "";

				// A JSONException is only logged; every field not yet read keeps "" and the URL
				// below is still built and opened.
				try {
					JSONObject jsObject = new JSONObject(jsonString);
					Log.d(TAG, "jsObject parsed");
					if(jsObject != null) {
						user_authCode = jsObject.getString("authCode");
						user_tradeType = jsObject.getString("tradeType");
						user_hash = jsObject.getString("hash");
						user_facMemId = jsObject.getString("facMemId");
						user_facId = jsObject.getString("facId");
						postUrl = jsObject.getString("url");									
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
    			// Values are inserted as they are, e.g. postUrl P, authCode A, tradeType T, hash
    			// H, facMemId M, facId F give P?authCode=A&tradeType=T&hash=H&facMemId=M&facId=F.
    			String newURL =
    				String.format("%s?authCode=%s&tradeType=%s&hash=%s&facMemId=%s&facId=%s",
    							   postUrl,
    							   user_authCode,
    							   user_tradeType,
    							   user_hash,
    							   user_facMemId,
    							   user_facId);

    			Intent it = new Intent(MainEntryActivity.this, StorePoint.class);				    			
    			it.putExtra("onlinePointUrl", newURL);				    			
    			startActivity(it);				    			

			} else {
				AlertDialog.Builder dialog = 
					new AlertDialog.Builder(MainEntryActivity.this);
				
				String msg = getText(
						getResources().getIdentifier("connection_error", "string", getPackageName())).toString();

				dialog.setTitle(msg);

				msg = getText(
						getResources().getIdentifier(
								"please_try_again", "string", getPackageName())).toString();

				dialog.setMessage(msg);
				
				// The listener does nothing, so OK only closes the alert.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				};
				
				dialog.setPositiveButton(getResources().getIdentifier("ok_label", "string", getPackageName()), listener);
				dialog.show();
				
			}

			// Runs after both branches, so the progress dialog from onPreExecute closes on success
			// and on failure.
			mProgressDialog.dismiss();
	    }
    }
    
    private View.OnClickListener storePointBtnListener = 
    	new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StorePointTask storePointTask =
					new StorePointTask();

				// With the defaults this gives startURL?userid=test&product=wnt&facextra=1_oookk.
				String exeStr = String.format("%s?userid=%s&product=%s&facextra=%s",
	   									startURL,
	   									userid,
	   									product,
	   									facextra);

				storePointTask.execute(exeStr);

			}    		
    };
    
    private View.OnClickListener onlineShoppingBtnListener = 
    	new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The user fields are forwarded as extras, while gid, title and icon reach the
				// next screen through MainEntryActivity's statics.
				Intent it = new Intent(getApplication(),
										OnlineShoppingActivity.class);
				// forward the user parameters (userid, product, facextra)
				it.putExtra("userid", userid);
				it.putExtra("product", product);
				it.putExtra("facextra", facextra);
				
				startActivity(it);

			}    		
    };
}

/*
 * Lists purchasable items for the gid set in MainEntryActivity, fetched from an item-list service.
 * onCreate reads the user extras, formats the list URL and copies the title and icon from
 * MainEntryActivity; init then starts ShowItemListTask. The task fetches the first response line
 * in the background. On the UI thread, ParseJSON turns a JSON array of objects with "desc" and
 * "cost" into two parallel lists, wraps them with the user info in OnlineShoppingAdapter and
 * attaches that adapter to the list view. A null, empty or unparsable reply shows a
 * connection-error alert instead. A progress dialog stays up from the request through parsing.
 */
package com.zenrorex.mycardbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineShoppingActivity extends Activity {
	private String userid, product, facextra;
	private ListView itemListView;
	private OnlineShoppingAdapter adapter;
	private ProgressDialog mProgressDialog = null;
	private static final String TAG = "MyCardBillingLib";
	private String gid = "SW";

	String itemDescUrl = "";
	/**
	 * The %s is replaced by gid, e.g. gid "0" ends the query with gid=0.
	 */
	String tmpUrl = "http://itemlist.example/mycarditemlist/itemlist.php?gid=%s";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(getResources().getIdentifier(
        		"mycard_billing_lib_online_shopping_activity", "layout", getPackageName()));
        
    	Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        product = intent.getStringExtra("product");
        facextra = intent.getStringExtra("facextra");
        // Reads the static written by MainEntryActivity.onCreate, so it holds "0" unless that
        // screen received a "gid" extra.
        gid = MainEntryActivity.gid;

        itemDescUrl = String.format(tmpUrl, gid);

		setTitle(MainEntryActivity.GetTitleText());
    	getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
    											MainEntryActivity.GetResId());

    	init();
	}
    
	/**
	 * Must run after setContentView so that findViewById can find the list view; the adapter is
	 * attached later, when parsing finishes.
	 */
	private void init() {
        itemListView = (ListView) findViewById(getResources().getIdentifier("itemListView", "id", getPackageName()));
        itemListView.setDivider(null);

        ShowItemListTask task = new ShowItemListTask();
        task.execute(itemDescUrl);        
	}
	
	private void setView() {
		itemListView.setAdapter(adapter);
	}
	
	class ShowItemListTask extends AsyncTask<String, Integer, String> {
		
		void ShowErrorMessage() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(OnlineShoppingActivity.this);
			
			String msg = getText(
					getResources().getIdentifier("connection_error", "string", getPackageName())).toString();

			dialog.setTitle(msg);

			msg = getText(
					getResources().getIdentifier(
							"please_try_again", "string", getPackageName())).toString();

			dialog.setMessage(msg);
			
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
				}
			};
			
			dialog.setPositiveButton(getResources().getIdentifier("ok_label", "string", getPackageName()), listener);
			dialog.show();
		}
		
		/**
		 * Called from onPostExecute on the UI thread, so it can show dialogs and set the adapter
		 * directly.
		 */
		void ParseJSON(String result) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> costList = new ArrayList<String>();

			// an empty response body leaves result null
			if (result == null) {
				ShowErrorMessage();
				return;
			}

			try {
				JSONArray jsArray = new JSONArray(result);
				
				// A valid but empty array such as [] counts as an error, just like a failed
				// request.
				if (jsArray == null || jsArray.length() == 0) {
					ShowErrorMessage();
					return;
				}
				
				// Index i of items and of costList come from the same object, e.g. [{"desc":"100
				// pts","cost":"50"}] gives items ["100 pts"] and costList ["50"].
				for (int idx = 0; idx < jsArray.length(); idx++) {
					JSONObject jsObj = jsArray.getJSONObject(idx);
		    				    			
					items.add(jsObj.getString("desc"));
					costList.add(jsObj.getString("cost"));
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				ShowErrorMessage();
				return;
			}
			
			
			// Same order as MainEntryActivity.getUserInfo: userid, product, facextra.
			String info[] = {userid, product, facextra};

	    	adapter = new OnlineShoppingAdapter(
	    			OnlineShoppingActivity.this, info, items, costList);
	    	
	    	setView();			    				    				
		}
		
		/**
		 * Cuts a fixed prefix, parses the rest as an object and reads table.rows. In row 0, cell 2
		 * holds a format string, and each later row's cells 0 and 1 fill it as amount and cost,
		 * e.g. "%s for %s" with 100 and 50 gives "100 for 50".
		 */
		void OLD_ParseJSON(String result) {
			if (result.length() == 0) return;

			String prefix = "google.visualization.Query.setResponse(";
			String s = result.substring(prefix.length(), result.length());
			ArrayList<String> costList = new ArrayList<String>();
		    ArrayList<String> items = new ArrayList<String>();
		    
			try {
				JSONObject jsObject = new JSONObject(s);
				
				if (jsObject == null) return;

				JSONArray rows = jsObject.getJSONObject("table").getJSONArray("rows");
				
				if (rows.length() == 0) return;

				String itemDesc = 
					rows.getJSONObject(0).getJSONArray("c").getJSONObject(2).getString("v");

		    	// Starts at 1 because row 0 carries only the format string.
		    	for(int idx = 1; idx < rows.length(); idx++) {
		    		JSONArray data = rows.getJSONObject(idx).getJSONArray("c");
		    		
		    		String amount = data.getJSONObject(0).getString("v");
		    		String itemCost = data.getJSONObject(1).getString("v");
		    		items.add(String.format(itemDesc, amount, itemCost));
		    		costList.add(itemCost);
		    	}
		    	
		    } catch (JSONException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}

			String info[] = {userid, product, facextra};

	    	adapter = new OnlineShoppingAdapter(
	    			OnlineShoppingActivity.this, info, items, costList);
	    	
	    	setView();
		}
		@Override
		protected void onPreExecute() {
    		String msg = getText(
    				getResources().getIdentifier("please_wait", "string", getPackageName())).toString();

    		mProgressDialog = ProgressDialog.show(OnlineShoppingActivity.this,"",msg, true );
    		Log.d(TAG, "ShowItemListTask::onPreExecute");
    		super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ParseJSON(result);		    				    							    	
		    // Dismissed only after parsing and adapter setup, so the dialog covers them too.
		    mProgressDialog.dismiss();			    				
		}
		
		@Override
		protected String doInBackground(String... params) {
    		String urlString = params[0];
    		HttpURLConnection conn = null;
    		
    		// Stays "" if an exception occurs before the read; readLine sets it to null on an
    		// empty body, and ParseJSON handles both.
    		String jsonStr = "";
    		
    		try {
    			URL url = new URL(urlString);
    			
    			conn = (HttpURLConnection) url.openConnection();
    			// A timeout throws an IOException subclass, caught below, so an empty string is
    			// returned.
    			conn.setConnectTimeout(15000);
    			conn.setReadTimeout(10000);
    			conn.setRequestMethod("GET");
    			conn.connect();
    			
    			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
    																				"UTF-8"));

    			// Only the first line is kept, so the whole JSON array must arrive on one line.
    			if ((jsonStr = reader.readLine()) != null) {
    				Log.d(TAG, "ShowItemListTask.jsonStr = " + jsonStr);
    			}
    			reader.close();
    		} catch (MalformedURLException e1) {
    			e1.printStackTrace();
    		} catch (ProtocolException e1) {
    			e1.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
    			// Runs on every path, including exceptions, so the connection is always released.
    			if (conn != null) conn.disconnect();
    		}

        	return jsonStr;						
		}
	}		    				    				
}

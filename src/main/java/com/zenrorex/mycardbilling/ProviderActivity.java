/*
 * Shows the provider list sent by OnlineShoppingAdapter. It reads the user, product and extra
 * values and the "dataList" extra from the starting intent and shows them through a
 * ProviderAdapter. The window title and left icon come from MainEntryActivity's static getters.
 */
package com.zenrorex.mycardbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProviderActivity extends Activity {
	private ListView listView;
	private String userid, product, facextra;
	private ProviderAdapter adapter;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		int layoutID = getResources().getIdentifier("mycard_billing_lib_provider_activity", "layout", getPackageName());
    	setContentView(layoutID);
    	Intent intent = getIntent();
    	userid = intent.getStringExtra("userid");
    	product = intent.getStringExtra("product");
    	facextra = intent.getStringExtra("facextra");
    	setTitle(MainEntryActivity.GetTitleText());
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, MainEntryActivity.GetResId());		
      	// init has to run before setView, because setView installs the adapter that init builds.
      	init();
      	setView();
	}
	
	private void init(){
		int lvID = getResources().getIdentifier("providerListView", "id", getPackageName());
		listView = (ListView) findViewById(lvID);
		listView.setDivider(null);
		// If the intent has no extras, the adapter stays null and the list is shown with no
		// adapter.
		if (getIntent().getExtras() != null) {
			bundle = getIntent().getExtras();
			dataList.clear();
			// This replaces the field with the list from the extra, so the clear on the line above
			// only empties the initial list.
			dataList = (ArrayList<HashMap<String, String>>) bundle.get("dataList");
			Log.d("ProviderActivity", "dataList:" + dataList);
			String[] info = {userid, product, facextra};
			adapter = new ProviderAdapter(ProviderActivity.this, dataList, info);
		}
	}
	
	private void setView(){
		listView.setAdapter(adapter);
	}
}

/*
 * Shows the payment services passed in by SecondPageAdapter as a list of buttons. onCreate reads
 * the user, product and extra values from the intent and takes the title and left icon from static
 * fields of MainActivity. init then builds a ThirdPageAdapter from the dataList extra, and setView
 * attaches it to the list.
 */
package com.telvinex.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ThirdPage extends Activity{
	
	private RelativeLayout thirdContent;
	private ListView lv;
	private ArrayList<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();
	private Bundle bundle;
	private ThirdPageAdapter adapter;
	private String userid, product, facextra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(MResource.getIdByName(getApplication(), "layout", "third_page"));
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		product = intent.getStringExtra("product");
		facextra = intent.getStringExtra("facextra");
		setTitle(MainActivity.title);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, MainActivity.resid); 
		// init must run after the three string extras are read, since it packs them into info for
		// the adapter.
		init();
		setView();
	}
	 private void init(){
		 thirdContent = (RelativeLayout)findViewById(MResource.getIdByName(getApplication(), "id", "thirdPage"));
		 lv = (ListView)findViewById(MResource.getIdByName(getApplication(), "id", "lv"));
		 lv.setDivider(null);
		 // Without extras adapter stays null, and setView sets a null adapter, so the list is empty.
		 if(getIntent().getExtras() != null){
			 bundle = getIntent().getExtras();
			 dataList.clear();
			 // The list sent as the dataList extra replaces the field; the clear above only
			 // empties the initial list.
			 dataList = (ArrayList)bundle.get("dataList");
			 Log.d("TTT","tdataList:"+dataList);
			 String [] info = {userid, product, facextra}; 
			 adapter = new ThirdPageAdapter(ThirdPage.this, dataList,info);
		 }	 
	}
	 
	 private void setView(){
		 lv.setAdapter(adapter); 
	}
}

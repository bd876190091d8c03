/*
 * Lists each payment service as a button and opens BillingPay with a billing URL for the one
 * tapped. getView shows the factory name and stores the service ID and price in the button tag.
 * The shared listener splits that tag and adds the user, product and extra values kept from the
 * constructor plus the fixed item value. It passes the finished URL as the billingPayUrl extra.
 */
package com.telvinex.inappbilling;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

public class ThirdPageAdapter extends BaseAdapter {
	private final String TAG = "SDK1" ;
	private Context context;
	private LayoutInflater myInflater;
	private String url = "https://billing.example/billing/gf_api/phone/billingUrl.aspx?" ;
	private String item = "diamond600";
	private ArrayList<HashMap<String,String>> dataList  = new ArrayList<HashMap<String,String>>() ;
	/**
	 * Taken from infos[0] to infos[2] in the constructor, so infos must have at least three
	 * entries.
	 */
	private String userid, product, facextra; 
	public ThirdPageAdapter(Context context, ArrayList<HashMap<String,String>> items, String[] infos) {
		this.context = context;
		dataList = items;
		userid = infos[0];
		product = infos[1];
		facextra = infos[2];
		myInflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		return dataList.size();
	}
	@Override
	public Object getItem(int position) {
		return  dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = myInflater.inflate(MResource.getIdByName(context, "layout", "third_page_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.bt = (Button) convertView.findViewById(MResource.getIdByName(context, "id", "bt_item"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each map holds the keys price, factoryName and storeProductServiceId as written by
		// SecondPageAdapter; a missing key gives null, which appears as the text null in the tag.
		String price = dataList.get(position).get("price");
		Log.d(TAG,"price:"+price);
		String factoryName = dataList.get(position).get("factoryName");
		Log.d(TAG,"factoryName:"+factoryName);
		String storeProductServiceId = dataList.get(position).get("storeProductServiceId");
		Log.d(TAG,"storeProductServiceId:"+storeProductServiceId);
		viewHolder.bt.setText(factoryName);
		// tag format: "<serviceId>-<price>", split again on click
		viewHolder.bt.setTag(storeProductServiceId+"-"+price);
		viewHolder.bt.setOnClickListener(btListener);
		return convertView;
	}
	
	class ViewHolder {
		Button bt ;
	}
	
	private View.OnClickListener btListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String tag = (String)v.getTag();
			Log.d(TAG,"tag:"+tag);
			// Splitting "1234-150" gives serviceid "1234" and price "150"; reading index 1 relies
			// on the service ID containing no '-'.
			String[] tagData = tag.split("-");
			String serviceid = tagData[0];
			String price = tagData[1];
			// Values go into the query unencoded, in this fixed order.
			String uri = url+"serviceid="+serviceid+"&price="+
					price+"&userid="+userid+"&item="+item+"&product="+
					product+"&facextra="+facextra;
			Intent it = new Intent(context, BillingPay.class);
			it.putExtra("billingPayUrl", uri);
			context.startActivity(it);
		}
	};
}

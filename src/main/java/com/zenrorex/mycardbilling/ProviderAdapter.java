/*
 * Shows one button per provider row, labeled with its factory name. Tapping a button builds a
 * billing URL from the service id and price stored in the button's tag, together with userid,
 * product, facextra and the fixed item field, and opens BillingPay with that URL as the
 * "billingPayUrl" extra.
 */
package com.zenrorex.mycardbilling;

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

public class ProviderAdapter extends BaseAdapter {
	
	private final String TAG = "SDK1";
	private String url = "https://payments.example/billing/api/phone/billingUrl.aspx";
	private String item = "diamond600";
	private String product = "";
	private String facextra = "";
	private Context context;
	private LayoutInflater myInflater;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private String userid;
	
    class ViewHolder {
        public Button btn;
    }	
	
	/**
	 * _info must hold userid, product and facextra at indexes 0 to 2. The items list is kept by
	 * reference, not copied.
	 */
	public ProviderAdapter(Context ct, ArrayList<HashMap<String, String>> items, String[] _info){
		context = ct;
		dataList = items;
		userid = _info[0];
		product = _info[1];
		facextra = _info[2];
		myInflater = LayoutInflater.from(ct);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			int layoutID = context.getResources().getIdentifier("mycard_billing_lib_provider_activity_item", "layout", context.getPackageName());
	    	convertView = myInflater.inflate(layoutID, null);
			viewHolder = new ViewHolder();
			int buttonID = context.getResources().getIdentifier("bt_item", "id", context.getPackageName());
			viewHolder.btn = (Button) convertView.findViewById(buttonID);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String price = dataList.get(position).get("price");
		Log.d(TAG, "price:" + price);
		String factoryName = dataList.get(position).get("factoryName"); //實際顯示自幹廠商名稱
		Log.d(TAG, "factoryName:" + factoryName);
		String storeProductServiceId = dataList.get(position).get("storeProductServiceId"); //網站取得的服務別代號
		Log.d(TAG, "storeProductServiceId:" + storeProductServiceId);
		
		viewHolder.btn.setText(factoryName);
		// The tag holds the id and the price joined by a hyphen, e.g. "12-300". Neither value may
		// contain a hyphen, because onClick splits on it and uses the first two parts.
		viewHolder.btn.setTag(storeProductServiceId + "-" + price); //用來存放選項編號與科目金額的資訊
		viewHolder.btn.setOnClickListener(btListener);
		
		return convertView;
	}
	
	//選項按鈕點選事件
	private View.OnClickListener btListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String tag = (String)v.getTag();
			Log.d(TAG, "tag:" + tag);
			String[] tagData = tag.split("-");
			String serviceid = tagData[0]; //選項編號
	    	String price = tagData[1]; //金額
			// For example, the tag "12-300" gives url?serviceid=12&price=300&userid=…&item=… with
			// the adapter's stored values filled in.
			String uri = String.format("%s?serviceid=%s&price=%s&userid=%s&item=%s&product=%s&facextra=%s", url, serviceid, price, userid, item, product, facextra);
			Intent it = new Intent(context, BillingPay.class);
			it.putExtra("billingPayUrl", uri);
			context.startActivity(it);
		}
	};	
}

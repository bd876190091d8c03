/*
 * Lists purchase amounts as buttons, each tagged with its integer price. A tap sends the price and
 * product to a service-list endpoint on a background task, keeps the returned entries whose
 * provider name lacks "ATM", and opens ProviderActivity with them and the three info values. State
 * is shared across the task's phases: doInBackground writes jsonString and isBillCp, which
 * onPostExecute reads, and mProgressDialog is shown in onPreExecute and dismissed in
 * onPostExecute.
 */
package com.zenrorex.mycardbilling;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineShoppingAdapter extends BaseAdapter {
	
	private final String TAG = "MyCardBillingLib";
	private final String url = "https://payments.example/billing/api/phone/GetServiceListSv.aspx";
	private Context context = null;
	private LayoutInflater myInflater = null;
	private String[] info = null; //存放userid,product,facextra資訊
	private ArrayList<String> itemShow; //要顯示在客戶端的項目文字訊息(也就是100點,300點等等這類的文字訊息)
	private ArrayList<String> itemCosts; //包含每個項目所代表的實際金額，用於計算項目數量
	private Boolean isBillCp = false;
	private String jsonString = "";
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private ProgressDialog mProgressDialog = null;
	
    class ViewHolder {
        public Button btn;
    }	
	
	/**
	 * itemList and costList are paired by position; every cost must be an integer string, or
	 * getView throws NumberFormatException. info must hold at least three entries.
	 */
	public OnlineShoppingAdapter(Context ct, String[] _info, ArrayList<String> itemList, ArrayList<String> costList){
		context = ct;
		itemCosts = costList; 
		itemShow = itemList;
		info = _info;
		myInflater = LayoutInflater.from(ct);
		dataList.clear();
	}
	
	@Override
	public int getCount() {
		// The count comes from itemCosts, so itemShow must have at least as many entries or
		// getView throws IndexOutOfBoundsException.
		return itemCosts.size();
	}

	@Override
	public Object getItem(int position) {
		return itemCosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			// The layout and button ids are looked up by name at runtime, so the host app must
			// contain resources with these exact names; getIdentifier returns 0 when a name is
			// missing.
			int layoutID = context.getResources().getIdentifier("mycard_billing_lib_online_shopping_activity_item", "layout", context.getPackageName());
	    	convertView = myInflater.inflate(layoutID, null);
			viewHolder = new ViewHolder();
			int btID =context.getResources().getIdentifier("bt_item", "id", context.getPackageName());
			viewHolder.btn = (Button) convertView.findViewById(btID);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The price is kept in the tag as an Integer, and onClick turns it back into text, e.g.
		// "300" becomes 300 and then "300" again.
		int price = Integer.parseInt(itemCosts.get(position));
		viewHolder.btn.setText(itemShow.get(position));
		viewHolder.btn.setTag(price);
		// One listener serves every row; the clicked view's tag is the only thing that tells which
		// price was chosen.
		viewHolder.btn.setOnClickListener(btListener);
		
		return convertView;
	}
	
	//選項按鈕點選事件
	private View.OnClickListener btListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			String game = info[1];
			Log.d(TAG, "tag:" + tag);
			// For example, with product "abc" and tag "300" this gives url?game=abc&price=300.
			String urlData = url + "?game=" + game + "&price="+ tag;
			Log.d(TAG, "urlData:" + urlData);
			BillingCp mBillingCp = new BillingCp();
			// A new task is created on each click because an AsyncTask instance can be executed
			// only once.
			mBillingCp.execute(urlData);
		}
	};
	
	//收單
	class BillingCp extends AsyncTask<String, String, Boolean> {
		
		//在AsyncTask.execute被呼叫時呼叫
		@Override
		protected void onPreExecute() {
			String msg = context.getText(context.getResources().getIdentifier("please_wait", "string", context.getPackageName())).toString();
			// The true argument makes the dialog indeterminate: it shows no progress amount.
			mProgressDialog = ProgressDialog.show(context, "", msg, true);
			Log.d(TAG, "BillingCp::onPreExecute");
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Resets the flag so that a failed request returns false even after an earlier call
			// succeeded.
			isBillCp = false;
			String urlString = params[0];
			HttpURLConnection conn = null;
			try {
			    URL url = new URL(urlString);
			    conn = (HttpURLConnection)url.openConnection();
			    conn.setConnectTimeout(15 * 1000); //設置連線Timeout時間15秒
			    conn.setReadTimeout(10 * 1000);//設置readytimeout 為10秒;
			    conn.setRequestMethod("GET");
			    conn.connect();
			    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			    // Only the first line of the response is read, so the whole JSON must arrive on
			    // one line. The result is true whenever a line exists, even an empty one.
			    if ((jsonString = reader.readLine()) != null) {
			    	isBillCp = true;
			    }
			    reader.close();
			    Log.d(TAG, "jsonString" + jsonString);
			} catch(SocketTimeoutException e) {
				e.printStackTrace();
				Log.d(TAG, "socket timeout error");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "jsonString error");
			} finally {
				if(conn != null) {
					// Disconnecting in finally frees the connection on the success path and on
					// every failure path.
					conn.disconnect();
				}
			}
			return isBillCp;
		}

		@SuppressLint("ParserError")
		@Override
		//當AsyncTask.execute執行完成調用，剛才執行的結果作為參數傳遞進來。
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) { //傳回true
				//解析json格式字串
				JSONObject jsObject;
				try {
					// The response must be an object holding a "Table" array whose entries each
					// have Price, FactoryName and StoreProductServiceId. A JSONException here is
					// caught below, and ProviderActivity still opens with whatever rows were added
					// before the exception.
					jsObject = new JSONObject(jsonString);
					if(jsObject != null){
						JSONArray table = jsObject.getJSONArray("Table");
						dataList.clear();
						int count = table.length();
						for (int i = 0; i < count; i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jo = (JSONObject) table.get(i);
							String price = jo.getString("Price"); //價格
							Log.d(TAG, "price:" + price);
							String factoryName = jo.getString("FactoryName"); //廠商名稱
							Log.d(TAG, "factoryName:" + factoryName);
							String storeProductServiceId = jo.getString("StoreProductServiceId"); //服務別代號
							Log.d(TAG, "storeProductServiceId:" + storeProductServiceId);
							
							// For example, an entry whose FactoryName contains "ATM" is skipped,
							// and all other entries are kept in response order.
							if(!factoryName.contains("ATM")){
								data.put("price", price);
								data.put("factoryName", factoryName);
								data.put("storeProductServiceId", storeProductServiceId);
								dataList.add(data);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Log.d(TAG, "dataList:" + dataList);
				Intent it = new Intent(context, ProviderActivity.class);
				// An ArrayList of HashMaps is Serializable, which is how the whole list fits into
				// one extra.
				it.putExtra("dataList", dataList);
				it.putExtra("userid", info[0]);
				it.putExtra("product", info[1]);
				it.putExtra("facextra", info[2]);
				context.startActivity(it);
				mProgressDialog.dismiss();
			} else {
				mProgressDialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				String msg = context.getText(context.getResources().getIdentifier("connection_error", "string", context.getPackageName())).toString();
			    dialog.setTitle(msg);
			    msg = context.getText(context.getResources().getIdentifier("please_try_again", "string", context.getPackageName())).toString();
			    dialog.setMessage(msg);
			    int okLabelID = context.getResources().getIdentifier("ok_label", "string", context.getPackageName());
			    // The empty handler only lets the button close the dialog.
			    dialog.setPositiveButton(okLabelID, new DialogInterface.OnClickListener(){
			    	@Override
			    	public void onClick(DialogInterface dialogInterface, int i) {
			    		
			    	}
			    });
			    dialog.show();
			}
		}
	}//class BillingCp
}

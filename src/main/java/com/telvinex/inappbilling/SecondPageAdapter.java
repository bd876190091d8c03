/*
 * Lists price options as buttons and, when one is tapped, fetches the matching payment services
 * from a billing endpoint before opening ThirdPage. getView labels each button with a fixed
 * per-position text plus the price from data, and keeps the bare price in the button's tag. The
 * shared click listener builds the query from that tag and info[1], then runs BillingCp. BillingCp
 * shows a progress dialog and reads one line of JSON off the UI thread into jsonString. On success
 * it parses the Table array into dataList and hands it to the next activity; on failure it shows
 * an error dialog.
 */
package com.telvinex.inappbilling;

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

public class SecondPageAdapter extends BaseAdapter {
	private final String TAG = "SDK1" ;
	private LayoutInflater myInflater;
	/**
	 * One label per list position, matched to data by index; data must hold no more than these
	 * eleven entries, or getView fails on itemShow.get.
	 */
	private ArrayList<String> itemShow = new ArrayList<String>();
	private ArrayList<String> data = new ArrayList<String>();
	private Context cntx;
	/**
	 * Written on the background thread by doInBackground and parsed in onPostExecute, which runs
	 * only after doInBackground returns.
	 */
	private String jsonString;
	/**
	 * Reset to false at the start of each request and set true only when a non-null first line is
	 * read; it is also the task's result.
	 */
	private Boolean BillCp;
	/**
	 * Index 0 is the user ID, 1 the product (also sent as the game parameter) and 2 the extra
	 * value; all three are forwarded to ThirdPage.
	 */
	private String[] info;
	private ProgressDialog mProgressDialog;
	private final String url = "https://billing.example/billing/gf_api/phone/GetServiceListSv.aspx?" ;
	/**
	 * Filled from the Table array in onPostExecute and sent as the dataList extra; cleared before
	 * each parse so repeated taps don't pile up entries.
	 */
	private ArrayList<HashMap<String,String>> dataList  = new ArrayList<HashMap<String,String>>() ;
	public SecondPageAdapter(Context cntx, ArrayList<String> items, String[] infos) {
		this.cntx = cntx;
		data = items;
		info = infos;
		myInflater = LayoutInflater.from(cntx);
		dataList.clear();
		itemShow.add("喵幣(NT)數量17個價格");
		itemShow.add("喵幣(NT)數量50個價格");
		itemShow.add("喵幣(NT)數量100個價格");
		itemShow.add("喵幣(NT)數量117個價格");
		itemShow.add("喵幣(NT)數量133個價格");
		itemShow.add("喵幣(NT)數量150個價格");
		itemShow.add("喵幣(NT)數量167個價格");
		itemShow.add("喵幣(NT)數量333個價格");
		itemShow.add("喵幣(NT)數量383個價格");
		itemShow.add("喵幣(NT)數量500個價格");
		itemShow.add("喵幣(NT)數量667個價格");
		
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates only when no recycled view is given; recycled rows reuse the ViewHolder stored
		// in their tag, so the button lookup runs once per row view.
		if (convertView == null) {
			convertView = myInflater.inflate(MResource.getIdByName(cntx, "layout", "second_page_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.bt = (Button) convertView.findViewById(MResource.getIdByName(cntx, "id", "bt_item"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String price = data.get(position);
		Log.d(TAG,"price:"+price);
		viewHolder.bt.setText(itemShow.get(position)+price);
		
		// the button tag holds the bare price without the currency label
		String tag = price.replace(cntx.getString(MResource.getIdByName(cntx, "string", "dollar")), "");
		viewHolder.bt.setTag(tag);
		// One listener serves all rows and tells them apart only by the tag set just above.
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
			String game = info[1];
			Log.d(TAG,"tag:"+tag);
			// Values are appended as they are: game "abc" and tag "150" end the URL with
			// game=abc&price=150.
			String urlData = url+"game="+game+"&price="+tag;
			Log.d(TAG,"urlData:"+urlData);
			BillingCp mBillingCp = new BillingCp();
			// Each tap starts a new task, because an AsyncTask instance can run only once.
			mBillingCp.execute(urlData);
		}
	};
	class BillingCp extends AsyncTask<String, String, Boolean>{
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(cntx, "", "請稍後....", true);
			Log.d(TAG,"HELLO");
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			BillCp = false;
			String urlString = params[0];

			HttpURLConnection conn = null;
			
			try {
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				conn.connect();

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				// Only the first line of the response is read, so the JSON must arrive on a single
				// line.
				jsonString = reader.readLine();
				if (jsonString != null) {
					Log.d(TAG,"jsonString"+jsonString);
					BillCp = true;
					reader.close();
				}

			} catch (SocketTimeoutException e) {
				// A timeout or any other failure leaves BillCp false, so onPostExecute shows the
				// connection error dialog.
				e.printStackTrace();
				Log.d(TAG,"socket timeout error");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG,"jsonString error");
			} finally {
				// Runs on success and failure alike, releasing the connection.
				if (conn != null) conn.disconnect(); 
			}
			return BillCp;
		}
		
		
		@SuppressLint("ParserError")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread; a true result only means some text arrived, which may still
			// fail to parse.
			if(result){
				try {
					JSONObject jsObject = new JSONObject(jsonString);
					Log.d(TAG,"jsObject:"+jsObject);
					if(jsObject != null){
						JSONArray table = jsObject.getJSONArray("Table");
						dataList.clear();
						int count =  table.length();
						// Each Table entry needs Price, FactoryName and StoreProductServiceId; a
						// missing key throws JSONException and ends the loop, but entries added so
						// far are still sent on.
						for(int i = 0 ; i < count ; i++){
							HashMap<String,String> data = new HashMap<String,String>();
							 JSONObject jo = (JSONObject) table.get(i);
						  	 
						  	   String price = jo.getString("Price");
						  	   Log.d(TAG,"price:"+price);
						  	   String factoryName = jo.getString("FactoryName");
						  	   Log.d(TAG,"factoryName:"+factoryName);
						  	   String storeProductServiceId = jo.getString("StoreProductServiceId");
						  	   Log.d(TAG,"storeProductServiceId:"+storeProductServiceId);
						  	   // ATM payment services are not offered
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
				Log.d(TAG,"dataList:"+dataList);
				// ThirdPage opens even when parsing failed, with whatever dataList holds.
				Intent it = new Intent(cntx, ThirdPage.class);
				it.putExtra("dataList", dataList);
				it.putExtra("userid", info[0]);
				it.putExtra("product", info[1]);
				it.putExtra("facextra", info[2]);
				cntx.startActivity(it);
				mProgressDialog.dismiss();
			}else{
				mProgressDialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(cntx);
				dialog.setTitle("連線錯誤");
				dialog.setMessage("請檢查連線狀態或稍候再試!");
				// The OK button only closes the dialog.
				dialog.setPositiveButton(MResource.getIdByName(cntx, "string", "ok_label"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {   
					}
				});
				dialog.show();
			}
		}
	}
}

/*
 * Methods callable from page JavaScript through the JavascriptInterface annotation. They show
 * toasts, match a paid price to an item in LoginActivity.chargeData, and set the parent activity's
 * result, finishing it in most cases.
 */
package com.telvinex.gfcat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

class WebViewPluginInterface {
	private Activity _Parent;

	public WebViewPluginInterface(Activity p) {
		_Parent = p;
	}
	@android.webkit.JavascriptInterface
	public  void showAlert(String message) { 
		Toast.makeText(_Parent.getApplicationContext(),  message, Toast.LENGTH_LONG).show();
	}
	@android.webkit.JavascriptInterface
	public  void addPoint(String price)
	{ 
		// chargeData stays null until MycardWalletActivity has loaded a list successfully.
		if(LoginActivity.chargeData == null)
		{
			Log.e("G+","沒有品項列表");
			return ;
		}
		try{
			boolean bFind = false;
			for (int i = 0; i < LoginActivity.chargeData.length(); i++) {
				// Prices are compared as exact strings, so "150" does not match "150.0". The first
				// matching item wins.
				if(LoginActivity.chargeData.getJSONObject(i).getString("G_Price").compareTo(price) == 0)
				{
					int coin = Integer.parseInt(LoginActivity.chargeData.getJSONObject(i).getString("G_Point")); 
					Log.e("G+",String.format("成功入點:%d" ,coin));
					bFind = true;
					break;
				}				
			}
			if(!bFind)
				Log.e("G+","找不到對應的正確品項,錢被吃掉了");
		}
		catch (Exception e){
			Log.e("G+",e.toString());
		}
	}
	@android.webkit.JavascriptInterface
	public  void closeUI()
	{ 
		_Parent.setResult(1);
		_Parent.finish();
	}
	@android.webkit.JavascriptInterface
	public void setLogin(int resultcode,String Message,long G_SID,String G_ACC,String userGameId,String G_unique, String G_AcceptToken) { 
		if(resultcode == 1 || resultcode == 2)
		{	
			Bundle data = new Bundle();
			data.putString("G_ACC",G_ACC);			
			data.putLong("G_SID",G_SID);
			data.putString("UserGameId", userGameId);
			data.putString("G_AcceptToken", G_AcceptToken);
			data.putInt("Code", resultcode);
			data.putString("Message", Message);
			Intent inputintent=new Intent();
        	inputintent.putExtra("data",data);
        	_Parent.setResult(1,inputintent);					
		}
		else
		{
			Toast.makeText(_Parent.getApplicationContext(), Message, Toast.LENGTH_LONG).show();
		}
		_Parent.finish();
	}
	@android.webkit.JavascriptInterface
	public void setCloseBilling() { 
		_Parent.setResult(1);
   }
}

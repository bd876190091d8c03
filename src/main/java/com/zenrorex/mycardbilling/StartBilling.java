/*
 * A Unity player activity with entry points that open MainEntryActivity, passing the billing
 * parameters as intent extras. The static overload starts it from any given Activity. The instance
 * overloads use the application context saved in onCreate, so they only work after onCreate has
 * run; the last overload also passes a title and an icon resource id.
 */
package com.zenrorex.mycardbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class StartBilling extends UnityPlayerActivity
{
	Context mContext = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); //Unity3D的onCreate()要放在前面
        // The instance startBilling overloads build their intents from this context.
        mContext = StartBilling.this.getApplicationContext();
    }
    
	/**
	 * A null argument is left out rather than stored. Both give the receiver null from
	 * getStringExtra, but a left-out key is absent from the extras.
	 */
	static void setBillingParam(Intent intent, String userid, String product, String facextra, String gid)
	{
        if(null != userid) {
        	intent.putExtra("userid", userid);
        }
        if(null != product) {
        	intent.putExtra("product", product);
        }
        if(null != facextra) {
        	intent.putExtra("facextra", facextra);
        }
        if(null != gid)	{
        	intent.putExtra("gid", gid);
        }
	}
    
    //取得營收總收益的userid、product、facextra資訊
    public static void startBilling(Activity root, String userid, String product, String facextra, String gid){
    	Intent intent = new Intent(root.getApplicationContext(), MainEntryActivity.class);
    	setBillingParam(intent, userid, product, facextra, gid);
    	root.startActivity(intent);
    }
    
    //取得營收總收益的userid、product、facextra資訊
    public void startBilling(String userid, String product, String facextra, String gid){
    	Intent intent = new Intent(mContext, MainEntryActivity.class);
    	setBillingParam(intent, userid, product, facextra, gid);
    	this.startActivity(intent);
    }
    
    //取得營收總收益的userid、product、facextra資訊
    public void startBilling(String userid, String product, String facextra, String title, int resid, String gid){
    	Intent intent = new Intent(mContext, MainEntryActivity.class);
    	setBillingParam(intent, userid, product, facextra, gid);
        if(title!=null) intent.putExtra("title", title);
        // Unlike title, resid is always added, even when it is 0.
        intent.putExtra("resid", resid);
    	this.startActivity(intent);
    }
}

/*
 * Shows a WebViewPlugin that loads the "url" extra given by the starting intent. Back steps
 * through the page's history first and closes the activity only when there is nothing left to go
 * back to.
 */
package com.telvinex.gfcat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WebActivity extends Activity {
    private  WebViewPlugin web = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        int layout_web = getResources().getIdentifier("layout_web", "layout", getPackageName());            
        setContentView(layout_web);        
        web=new WebViewPlugin();
        web.Init("gfutils", this);
        Intent intent = getIntent();
    	// getExtras returns null when the intent has no extras, so this throws unless the caller
    	// puts "url" in the intent.
    	String url = intent.getExtras().getString("url");
        web.LoadURL(url);
        web.SetVisibility(true);
    }
	
	@Override 
	public void onBackPressed()
	{
		if (web.GetWebView().canGoBack()) 
		{
			web.GetWebView().goBack();
			return;
		}		
		super.onBackPressed();
	}
}

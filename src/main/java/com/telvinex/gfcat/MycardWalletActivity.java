/*
 * Loads the billing item list for the game "cat" from a server and shows each item as a button
 * with its name and a price painted onto a bitmap; tapping a button opens WebActivity on a payment
 * URL. onCreate shows a progress dialog and calls GFUtil.makeRequestToServer with the handler
 * below. The handler reads the shared response in GFUtil.retTemp, rebuilds the views, copies the
 * item array into LoginActivity.chargeData and dismisses the dialog. When WebActivity returns,
 * onActivityResult sends the same request again so the list is rebuilt.
 */
package com.telvinex.gfcat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import org.json.JSONArray;

public class MycardWalletActivity extends Activity {
	private static final int RC_WEB_RESPONSE = 1;
	private Activity _mycardActivity = null;
	private LinearLayout layout = null;
	private ScrollView scroller = null;
	private ProgressDialog mConnectionProgressDialog = null;
	/**
	 * Messages are sorted by the bundle keys "kind" and "caseType". The list response itself is
	 * read from the shared GFUtil.retTemp, not from the message.
	 */
	Handler handler = new Handler()
    {
           public void handleMessage(Message msg)
           {
                   super.handleMessage(msg);
                   Bundle data = msg.getData();
                   int kind = data.getInt("kind");
                   int caseType = data.getInt("caseType");
                   // Only kind 1 with caseType 1 builds the button list; any other combination
                   // skips straight to the kind 2 check and the dialog dismissal.
                   if(kind == 1 && caseType == 1)
                   {
                	   try{                   		   
						if(GFUtil.retTemp.has("result"))
						{
							// A result Code of 1 means success; any other code shows the result's
							// own Message as a toast instead.
							if(GFUtil.retTemp.getJSONObject("result").getInt("Code") == 1)
							{		
								// Clearing both containers lets a repeat response rebuild the
								// list, because scroller and the old buttonLayout are detached
								// from their parents before being added again; without this the
								// addView calls below would fail.
								layout.removeAllViews();
								scroller.removeAllViews();
				            	// Drawables are looked up by name at runtime, and getIdentifier
				            	// returns 0 when no resource has that name.
				            	int billing_inner_banner = getResources().getIdentifier("billing_inner_banner_1","drawable",getPackageName());
				            	ImageView image=new ImageView(_mycardActivity);
				            	image.setImageResource(billing_inner_banner);
				            	image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				                layout.addView(image);
				            	
				            	LinearLayout buttonLayout =new LinearLayout(_mycardActivity);
				            	LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT,17);
				            	buttonLayout.setLayoutParams(buttonLayoutParams);
				            	buttonLayout.setOrientation(LinearLayout.VERTICAL);
				            	buttonLayout.setPadding(0, 0, 0, 0);				            	
				            	JSONArray array = GFUtil.retTemp.getJSONArray("data");
				            	// Kept in LoginActivity.chargeData so
				            	// WebViewPluginInterface.addPoint can later match a paid price
				            	// back to its item.
				            	LoginActivity.chargeData = GFUtil.retTemp.getJSONArray("data");
				            	for (int i = 0; i < array.length(); i++) {
									Button GFWalletButtonMycard = new Button(_mycardActivity);
									GFWalletButtonMycard.setTextColor(Color.parseColor("#ffffff"));
									// The id is the item's index in "data" (0, 1, 2…), which the
									// click handler uses to find this button's item again.
									GFWalletButtonMycard.setId(i);
									LinearLayout.LayoutParams layoutbtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,150);
									layoutbtn.setMargins(0,10,0,0);
									GFWalletButtonMycard.setLayoutParams(layoutbtn);									
									GFWalletButtonMycard.setText(array.getJSONObject(i).getString("G_Btnname"));
									GFWalletButtonMycard.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
									int cus_billing_inner_btn = getResources().getIdentifier("cus_billing_inner_btn_1","drawable",getPackageName());
									GFWalletButtonMycard.setBackgroundResource(cus_billing_inner_btn);
									
									int billing_inner_btn = getResources().getIdentifier("billing_inner_btn_1_1","drawable",getPackageName());																	
									Bitmap bitmap = BitmapFactory.decodeResource(getResources(), billing_inner_btn);
								    // decodeResource can return an immutable bitmap, so a mutable
								    // ARGB_8888 copy is made before a Canvas draws on it.
								    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

				        		    float scale = getResources().getDisplayMetrics().density;
				        		    Canvas canvas = new Canvas(bitmap);
				        		    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				        		    paint.setColor(Color.WHITE);
				        		    // text size in pixels
				        		    paint.setTextSize((int) (22 * scale));

				        		    String txt = "$" + array.getJSONObject(i).getString("G_Price");
				        		    Rect bounds = new Rect();
				        		    paint.getTextBounds(txt, 0, txt.length(), bounds);
				        		    // Centres the price text. For a 200x80 bitmap and 60x30 text
				        		    // bounds, x = 70 and y = 55. y is the baseline, so adding the
				        		    // text height centres the glyphs vertically.
				        		    int x = (bitmap.getWidth() - bounds.width()) / 2;
				        		    int y = (bitmap.getHeight() + bounds.height()) / 2;
				        		    canvas.drawText(txt, x, y, paint);	
				        		    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);							
					                // setCompoundDrawables uses these bounds as given, so the
					                // price image is always drawn at 300x100 px whatever the
					                // bitmap's size.
					                bd.setBounds(0, 0, 300, 100);	
					                GFWalletButtonMycard.setCompoundDrawables(null, null, bd, null);
					                GFWalletButtonMycard.setOnClickListener(new View.OnClickListener() {
										public final void onClick(View viewofbtn) {
											try {
												_mycardActivity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try{															
														    JSONArray array = GFUtil.retTemp.getJSONArray("data");
															// Builds the payment URL. The price is read from
															// G_Price as a long (a "150" string gives
															// price=150), the product is fixed to "cat", and
															// item and facextra come from the extras of the
															// intent that started this activity, so those extras
															// must be present.
															String urlRequest = String.format("%s?price=%d&userid=%s&product=%s&item=%s&facextra=%s",LoginActivity.mycardWalletUrl,array.getJSONObject(viewofbtn.getId()).getLong("G_Price"),LoginActivity.UserGameId,"cat",MycardWalletActivity.this.getIntent().getExtras().getString("item"),MycardWalletActivity.this.getIntent().getExtras().getString("facextra"));
															Intent intent = new Intent(_mycardActivity,WebActivity.class);
															intent.putExtra("url",urlRequest);
															// RC_WEB_RESPONSE sends the return from WebActivity
															// to onActivityResult, which reloads the list.
															_mycardActivity.startActivityForResult(intent,RC_WEB_RESPONSE);														
														}
														catch (Exception ex){
															Log.e("G+",ex.toString());
															Toast.makeText(viewofbtn.getContext(), ex.toString(), Toast.LENGTH_LONG).show();
														}														
												    }
												});
											} catch (Exception e) {
												Log.e("G+",e.toString());
											}
										}
									});
									buttonLayout.addView(GFWalletButtonMycard);
								}
				            	scroller.addView(buttonLayout);				            	
				            	layout.addView(scroller);
				            	// Replaces the XML layout set in onCreate with the built list.
				            	setContentView(layout);		            	
							}
							else
							{
			            	   Toast.makeText(getApplicationContext(), GFUtil.retTemp.getJSONObject("result").getString("Message"), Toast.LENGTH_LONG).show();
							}
						}
						else
					    {   	   
		            	   Toast.makeText(getApplicationContext(), GFUtil.retTemp.getString("Message"), Toast.LENGTH_LONG).show();
					    }		  						
                	   }
                	   catch (Exception e){
                		   Log.e("G+",e.toString());
                	   }
                   }
                   // A kind 2 message carries its own text under "Message", shown as a toast.
                   if(kind == 2)
                   {
                	   String message = data.getString("Message");
                	   Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                   }

                   // Runs for every message, so the dialog shown before each request closes
                   // whether the request succeeded or failed.
                   if (mConnectionProgressDialog.isShowing())                        
                   {
                	   mConnectionProgressDialog.dismiss();
                   }
           }
 };		
    	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    		_mycardActivity = this;
    		// Not cancelable, so the user cannot dismiss it while a request is pending.
    		mConnectionProgressDialog = new ProgressDialog(this);
    		mConnectionProgressDialog.setCancelable(false);
            int layout_billing_inner = getResources().getIdentifier("layout_billing_inner", "layout", getPackageName());
            setContentView(layout_billing_inner);
            // The programmatic layout and scroller are created only once per activity instance and
            // reused by every later rebuild.
            if(layout==null)
            {
            	layout =new LinearLayout(_mycardActivity);
            	layout.setOrientation(LinearLayout.VERTICAL);
            	layout.setGravity(Gravity.CENTER);
				layout.setFocusable(true);
				layout.setFocusableInTouchMode(true);
				scroller = new ScrollView(this);
				scroller.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,17));
            }
            // Request body in form encoding, selecting the "cat" game's item list.
            final String content = String.format("G_Game=%s","cat");
            mConnectionProgressDialog.show();
            GFUtil.makeRequestToServer(handler,LoginActivity.billinglistUrl,content,1);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    switch (requestCode)
	    {
	    // Any return from WebActivity reloads the list, whatever its resultCode or data.
	    case RC_WEB_RESPONSE:
	    	String content = String.format("G_Game=%s","cat");
            mConnectionProgressDialog.show();
            GFUtil.makeRequestToServer(handler,LoginActivity.billinglistUrl,content,1);
	        break;
	    }
	}
    @Override 
	public void onBackPressed()
	{
	   	super.onBackPressed();
	}
    /**
     * Font size from screen width: for 1080 px width and scaledDensity 3, 1080 / 33.5 ≈ 32.24,
     * divided by 3 gives about 10.74, cast down to 10.
     */
    public static int getFontSize(Activity activity)
	{
               DisplayMetrics dm = new DisplayMetrics();
               activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
               float xdpi = activity.getResources().getDisplayMetrics().widthPixels / 33.5F;
               return (int)(xdpi / dm.scaledDensity);
	}
}

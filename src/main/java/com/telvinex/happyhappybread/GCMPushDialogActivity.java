/*
 * Shows an alert for a push message over the lock screen and wakes the display. onCreate publishes
 * the instance in sInstance, which GCMIntentService reads, then disables the keyguard, takes a
 * wake lock and builds the dialog from the "message" extra. "Go" opens the app's launch activity,
 * and "See Later" sends the task to the back; both then finish. The wake lock is released by
 * whichever of onPause, onStop or onDestroy runs first. onDestroy also re-enables the keyguard and
 * clears sInstance.
 */
package com.telvinex.happyhappybread;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class GCMPushDialogActivity extends Activity {
	String message = "";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
	 */
	public static GCMPushDialogActivity sInstance = null;
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		sInstance = this;
		
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mKeyguardLock = keyguardManager
				.newKeyguardLock("MyKeyguardLock");
		// Keeps the lock screen dismissed until reenableKeyguard is called in onDestroy.
		mKeyguardLock.disableKeyguard();

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken. ON_AFTER_RELEASE keeps
		// it lit briefly after release.
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
				PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
		wakeLock.acquire();
		
		// The extra defaults to false, and showDialog in GCMIntentService does not set it, so
		// those launches always add FLAG_TURN_SCREEN_ON.
		if (!getIntent().getBooleanExtra("screen_off", false)){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			Log.i("HHBREAD", "push test Dialog SCREEN ON");
		}

		// requestWindowFeature has to run before any content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle extras = getIntent().getExtras();
		// Without extras, message keeps its initial empty string.
		if( extras != null ) {
			message = extras.getString("message");
		}
		
		try{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.app_name));
		// With cancelable off, the back key cannot dismiss the dialog; only the two buttons close
		// it.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Go", new DialogInterface.OnClickListener() {
		    @Override
		     public void onClick(DialogInterface dialog, int which) {
		    	Log.i("HHBREAD", "push test Dialog ACTIVITY click GO");
		    	
		    	PackageManager pm = getBaseContext().getPackageManager();
		    	String appPackageName = "com.telvinex.happyhappybread";
		    	Intent activityIntent = pm.getLaunchIntentForPackage(appPackageName);
		    	
		    	GCMPushDialogActivity.this.startActivity(activityIntent);
		    	
		        dialog.cancel();
		        finish();
		    }
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "See Later", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	Log.i("HHBREAD", "push test Dialog ACTIVITY click Later");
		    	// moveTaskToBack(true) moves the whole task behind others even when this is not
		    	// its root activity.
		    	moveTaskToBack(true);
		        dialog.cancel();
		        finish();
		    }
		});
		alertDialog.setIcon(R.drawable.icon_new);
		alertDialog.show();
		}catch(Exception e){
			
		}
	}
	
    @Override
	protected void onPause() {
		// Setting the field to null after release lets the later lifecycle callbacks skip it, so
		// the lock is released only once.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			Log.i("HHBREAD", "push test Dialog wakeLock release");
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			Log.i("HHBREAD", "push test Dialog wakeLock release");
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			Log.i("HHBREAD", "push test Dialog wakeLock release");
		}
		// Pairs with disableKeyguard in onCreate.
		mKeyguardLock.reenableKeyguard();
		sInstance = null;
	}
}

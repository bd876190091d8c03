/*
 * Handles push messages delivered through the GCM base service and decides how to show them.
 * onMessage reads the foreground task's package and checks whether a push dialog is already open.
 * If this app is in front with no dialog, it only logs. Otherwise it stores the "message" extra in
 * strGcmMsg and calls GET_GCM. GET_GCM shows either a toast or a dialog activity, then always
 * posts a status-bar notification. Each notification ID is taken from the shared counter
 * HHBread.NOTIFY_ID_LAST, which is then advanced.
 */
package com.telvinex.happyhappybread;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService  extends GCMBaseIntentService {
	
	
	/**
	 * Text of the latest push. setNotification reads it and showToast hands it to the handler, so
	 * onMessage must set it before calling GET_GCM.
	 */
	String strGcmMsg;
	/**
	 * Compared against the foreground package to tell whether this app is in front, and used to
	 * build the launch intent for notifications.
	 */
	String fashioncityPkgName = "com.telvinex.happyhappybread";
	
	/**
	 * A Handler built without a looper argument binds to the looper of the thread constructing the
	 * service, so toasts run there even when posted from another thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
			Log.i("HHBREAD", "push test message toast :"+msg.obj);
		}
	};
	
	
	public GCMIntentService() {
         // HHBread.PROJECT_ID is handed to the base service as the sender ID used for
         // registration.
         super(HHBread.PROJECT_ID);
 }
	
	@Override
 protected void onRegistered(Context context, String registrationId) {
         Log.i("HHBREAD", "push test:" + registrationId);
 }
 
 @Override
 protected void onUnregistered(Context context, String registrationId) {
	  Log.i("HHBREAD", "push test ID:" + registrationId);
 }
 
 @Override
 protected void onMessage(Context context, Intent intent) {
	 ActivityManager tasks = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
	 // getRunningTasks(1) returns at most one task, the foremost one, and its top activity's
	 // package identifies the app the user is looking at.
	 String currentPackageName = tasks.getRunningTasks(1).get( 0 ).topActivity.getPackageName();
	 Log.i("HHBREAD", "push test on message-----------------------------------------------");
	 Log.i("HHBREAD", "push test  top pkg" + currentPackageName + ",FCpkgName" + fashioncityPkgName);
	 // Example: this app in front and sInstance null gives nothing shown; this app in front with a
	 // dialog already open still goes through GET_GCM.
	 if ( fashioncityPkgName.equals( currentPackageName ) && (GCMPushDialogActivity.sInstance == null)) {
		  Log.i("HHBREAD", "push test Fashioncity_APP RUN: TRUE");
	 }else{
		 Log.i("HHBREAD", "push test Fashioncity_APP RUN: FALSE");
			  // The text must be stored before GET_GCM, because setNotification and showDialog
			  // read the field rather than the intent.
			  strGcmMsg = intent.getExtras().getString("message");
			 Log.i("HHBREAD", "push test message :" + strGcmMsg);
		 GET_GCM(context, intent);
	 }
	 
 }
 
 /**
  * The branch depends on screen state and on which package is on top. With the screen on and an
  * app other than the launcher or this app in front, a toast is less intrusive. In every other
  * case the dialog activity is started.
  */
 public void GET_GCM(Context context, Intent intent){
	 String launcherPkgName = findLauncherPackageName();
	 
	 ActivityManager tasks = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
	 
	 String currentPackageName = tasks.getRunningTasks(1).get( 0 ).topActivity.getPackageName();
	 
	 PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// Example: screen on with some other app in front gives a toast. A screen that is off, the
		// home screen in front, or this app in front gives the dialog.
		if(pm.isScreenOn() && !(launcherPkgName.equals( currentPackageName )) && !( fashioncityPkgName.equals( currentPackageName ))){
			Log.i("HHBREAD", "push test  FALSE");
			showToast();
		}else{
			Log.i("HHBREAD", "push test ");
			showDialog(context, intent);
		}
		// Runs after either branch, so every push handled here also leaves a notification.
		setNotification();
	 
 }
 
 private void setNotification() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The constructor takes the icon, the ticker text shown in the status bar, and the event
		// time in milliseconds.
		Notification noti = new Notification(R.drawable.icon_new, strGcmMsg, System.currentTimeMillis());

		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// The vibration pattern alternates off and on durations in milliseconds: wait 0, then
		// vibrate 200.
		noti.vibrate = new long[] { 0, 200 };
		PackageManager pm = getBaseContext().getPackageManager();
    	Intent launchIntent = pm.getLaunchIntentForPackage(fashioncityPkgName);
    	
		// Tapping any of these notifications opens the app's launcher activity through its launch
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				0, launchIntent, 0);
		
		CharSequence notiTitle = getResources().getString(R.string.app_name);

		noti.setLatestEventInfo(this, notiTitle, strGcmMsg, contentIntent);

		// A number of 0 shows no count badge on the notification.
		noti.number = 0;

		// Posting with the current counter and then incrementing gives each push its own ID, so
		// notifications pile up rather than replace each other. Example: counter 5 posts ID 5, and
		// the next push uses 6.
		notiManager.notify(HHBread.NOTIFY_ID_LAST, noti);
		HHBread.NOTIFY_ID_LAST ++;
	}

 
 private void showToast() {
	    // Posts from a worker thread, but the handler still shows the toast on its own thread. The
	    // text goes with the message, so a later push can't change it before it shows.
	    final String text = strGcmMsg;
	    Thread t = new Thread(new Runnable() {
	        @Override
	        public void run() {
	           handler.obtainMessage(0, text).sendToTarget();
	        }
	    });
	    t.start();
	}
 
 private void showDialog(Context context, Intent intent) {
	 Intent dialog = new Intent(context, GCMPushDialogActivity.class);
	 // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context,
	 // not from an activity.
	 dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 // GCMPushDialogActivity reads this extra in onCreate as the dialog text.
	 dialog.putExtra("message", strGcmMsg);
	 context.startActivity(dialog);
 }

 @Override
 protected void onError(Context context, String errorId) {
	 Log.i("HHBREAD", "push test error :" + errorId);
 }

 /**
  * Resolves the HOME intent to the activity that would handle it and returns that activity's
  * package name.
  */
 private String findLauncherPackageName() {
     Intent i = new Intent(Intent.ACTION_MAIN);
     i.addCategory(Intent.CATEGORY_HOME);

     ResolveInfo res = getPackageManager().resolveActivity(i, 0);
     Log.e("ANDRO_ASYNC", String.format("findLauncherPackageName()%s", res.activityInfo.packageName));
     return res.activityInfo.packageName;
 } 

}

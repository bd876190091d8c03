/*
 * Tests how the app handles push intents, sending each one through the manifest's receiver into
 * GCMIntentService as the device would. Depending on what is in front and whether the screen is
 * on, the service only logs, shows a toast and a notification, or starts GCMPushDialogActivity.
 * setUp clears static state and registers a launcher package as the home app. inFront fakes the
 * top running task, and deliver checks the receiver's permission before running the service it
 * started on the test thread. The last test drives the dialog activity's buttons and its keyguard
 * handling.
 */
package com.telvinex.happyhappybread;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Google's servers' intents handed to the manifest's GCM receiver as the device would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
  private Context app;
  /**
   * Set up once per test; deliver calls its onHandleIntent directly instead of letting the
   * framework run the started service, so all handling finishes before the asserts.
   */
  private GCMIntentService service;

  @Before
  public void setUp() {
    // The JNIHspMgr singleton is static, so it is cleared to keep a registration id from an
    // earlier test out of getGCMRegistrationId.
    ReflectionHelpers.setStaticField(JNIHspMgr.class, "_mySingleton", null);
    // sInstance is static too; it is reset so pushDialogGoOpensTheGameAndSeeLaterMovesBack sees
    // only the activity it builds.
    GCMPushDialogActivity.sInstance = null;
    app = RuntimeEnvironment.getApplication();
    service = Robolectric.setupService(GCMIntentService.class);
    // Makes com.example.launcher the app that resolves the HOME intent, which
    // homeScreenOrScreenOffOpensThePushDialog then puts in front.
    Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = "com.example.launcher";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
  }

  /**
   * Reports one running task whose top activity is in the given package; the ".Main" class name is
   * only filler for the component.
   */
  private void inFront(String packageName) {
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.topActivity = new ComponentName(packageName, packageName + ".Main");
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
  }

  /** Hands an intent from Google's servers to the manifest's receiver, then runs the service it started. */
  private void deliver(Intent intent) {
    // The app's package is added as category because the receiver lookup below must match the
    // manifest's filter for this app.
    intent.addCategory(app.getPackageName());
    // get(0) throws if no receiver matches, so a missing or mis-filtered manifest entry fails
    // here.
    ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
    // The receiver must be guarded by the C2DM SEND permission, or any app could broadcast pushes
    // to it.
    assertEquals("com.google.android.c2dm.permission.SEND", receiver.permission);
    // The receiver class is built by name from the manifest entry, so the test goes through
    // whatever class the manifest declares.
    BroadcastReceiver instance = (BroadcastReceiver) ReflectionHelpers.callConstructor(
        ReflectionHelpers.loadClass(getClass().getClassLoader(), receiver.name));
    // Clears services that setup or earlier deliveries started, so the next read returns the one
    // this onReceive starts.
    shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    instance.onReceive(app, intent);
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
    service.onHandleIntent(started);
  }

  private void push(String message) {
    deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private Intent startedDialog() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void registrationCallbacksLogAndTheIdIsKept() {
    HHBread activity = Robolectric.buildActivity(HHBread.class).setup().get();
    Intent registration = shadowOf(activity).getNextStartedService();
    // Handling it goes to onRegistered, which the next lines check by reading the same id back
    // from JNIHspMgr.
    service.onHandleIntent(registration);
    String id = registration.getStringExtra("registration_id");
    assertEquals(id, JNIHspMgr.getGCMRegistrationId());
    // These REGISTRATION intents carry no registration_id, so the handler sends the first to
    // onUnregistered with the package name and the second to onError.
    deliver(new Intent(registration.getAction()).putExtra("unregistered", app.getPackageName()));
    deliver(new Intent(registration.getAction()).putExtra("error", "SERVICE_NOT_AVAILABLE"));
    // The three HHBREAD log lines come in call order: registered, unregistered, error, each with
    // the value its callback received.
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HHBREAD");
    assertEquals("push test:" + id, logs.get(0).msg);
    assertEquals("push test ID:" + app.getPackageName(), logs.get(1).msg);
    assertEquals("push test error :SERVICE_NOT_AVAILABLE", logs.get(2).msg);
  }

  @Test
  public void gameInFrontOnlyLogs() {
    // With the game itself in front, a push produces no notification, dialog or toast.
    inFront(app.getPackageName());
    push("fresh bread");
    assertEquals(0, notifications().size());
    assertNull(startedDialog());
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void anotherAppInFrontWithTheScreenOnToastsAndNotifies() throws Exception {
    inFront("com.example.mail");
    // The notification is posted under the current NOTIFY_ID_LAST, which must be read before the
    // push; the final assert checks that it then goes up by one.
    int id = HHBread.NOTIFY_ID_LAST;
    push("fresh bread");
    // Waits for the toast, up to 500 rounds of a 10 ms sleep plus a run of the main looper, about
    // five seconds, and stops as soon as one is shown.
    for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    assertEquals("fresh bread", ShadowToast.getTextOfLatestToast());
    assertNull(startedDialog());
    Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    assertEquals(R.drawable.icon_new, notification.icon);
    assertEquals("HHBread", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("fresh bread", notification.extras.getString(Notification.EXTRA_TEXT));
    // FLAG_AUTO_CANCEL removes the notification when it is tapped; the tap opens HHBread through
    // contentIntent.
    assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    assertEquals(HHBread.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    assertEquals(id + 1, HHBread.NOTIFY_ID_LAST);
  }

  @Test
  public void homeScreenOrScreenOffOpensThePushDialog() {
    inFront("com.example.launcher");
    push("fresh bread");
    Intent dialog = startedDialog();
    assertEquals(GCMPushDialogActivity.class.getName(), dialog.getComponent().getClassName());
    assertEquals("fresh bread", dialog.getStringExtra("message"));
    // FLAG_ACTIVITY_NEW_TASK is required because the dialog is started from a service, which has
    // no task of its own.
    assertTrue((dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // A push also opens the dialog when another app is in front but the screen is off.
    inFront("com.example.mail");
    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
    push("hot buns");
    assertEquals("hot buns", startedDialog().getStringExtra("message"));
    // Each of the two pushes also posted a notification, while neither showed a toast.
    assertEquals(2, notifications().size());
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void pushDialogGoOpensTheGameAndSeeLaterMovesBack() {
    Intent intent = new Intent(app, GCMPushDialogActivity.class).putExtra("message", "fresh bread");
    ActivityController<GCMPushDialogActivity> controller = Robolectric.buildActivity(GCMPushDialogActivity.class, intent).setup();
    GCMPushDialogActivity dialogActivity = controller.get();
    // onCreate records the activity in the static sInstance, and destroy clears it again.
    assertEquals(dialogActivity, GCMPushDialogActivity.sInstance);
    ShadowKeyguardLock keyguard = Shadow.extract(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
    // The keyguard is disabled while the dialog shows and enabled again once the activity is
    // destroyed.
    assertFalse(keyguard.isEnabled());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("HHBread", shadowOf(dialog).getTitle());
    assertEquals("fresh bread", shadowOf(dialog).getMessage());
    // The positive button starts HHBread and finishes the dialog activity; the looper is idled so
    // posted click work runs first.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertEquals(HHBread.class.getName(), shadowOf(dialogActivity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(dialogActivity.isFinishing());
    controller.pause().stop().destroy();
    assertNull(GCMPushDialogActivity.sInstance);
    assertTrue(keyguard.isEnabled());

    // Built again from the same intent, the negative button starts nothing, moves the task to the
    // back and finishes.
    GCMPushDialogActivity later = Robolectric.buildActivity(GCMPushDialogActivity.class, intent).setup().get();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertNull(shadowOf(later).getNextStartedActivity());
    assertTrue(shadowOf(later).isTaskMovedToBack());
    assertTrue(later.isFinishing());
  }
}

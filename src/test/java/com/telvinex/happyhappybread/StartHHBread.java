package com.telvinex.happyhappybread;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.PlayStore;

/**
 * The README's start command: HHBread launched as Android launches it, with what the app logs
 * printed. Not a test (Surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHHBread {
  @Test
  public void start() {
    ShadowLog.stream = System.out;
    PlayStore.install();
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.telvinex.happyhappybread");
    HHBread activity = Robolectric.buildActivity(HHBread.class, launch).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // Android runs the service that push registration started.
    Intent registration = shadowOf(activity).getNextStartedService();
    Robolectric.setupService(GCMIntentService.class).onHandleIntent(registration);
    System.out.println("Started: " + launch.getComponent().flattenToShortString()
        + ", push registration id " + JNIHspMgr.getGCMRegistrationId());
  }
}

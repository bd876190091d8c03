package testing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;

/** Steps the billing tests share: opening what an activity started, and reading a web page. */
public class Screens {
  public static <T extends Activity> T open(Class<T> activity, Intent intent) {
    T opened = Robolectric.buildActivity(activity, intent).setup().get();
    shadowOf(getMainLooper()).idle();
    return opened;
  }

  public static Intent next(Activity from, Class<?> expected) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** The address the activity's WebView, its only content, loaded. */
  public static String loadedUrl(Activity activity) {
    return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
  }
}

/*
 * Stand-in for the Play Store app: its in-app billing service (version 3) and its purchase
 * screen. It answers unpaid (response 1, the buyer left); only a test's call to pay makes the
 * next purchase paid. install makes it the service that binding to the Play Store reaches.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class PlayStore extends IInAppBillingService.Stub {
  private static String paidOrderId = null;
  private static String sku;
  private static String developerPayload;

  public static void install() {
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
        new PlayStore());
  }

  /** The next purchase is paid, under this order id. */
  public static void pay(String orderId) {
    paidOrderId = orderId;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
      String developerPayload) {
    PlayStore.sku = sku;
    PlayStore.developerPayload = developerPayload;
    Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", 0);
    answer.putParcelable("BUY_INTENT",
        PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, 0));
    return answer;
  }

  /** The purchase screen that activity opened closes: the activity gets its answer. */
  public static void closePurchaseScreen(Activity activity) throws JSONException {
    Intent answer = new Intent();
    int resultCode = Activity.RESULT_CANCELED;
    if (paidOrderId == null) {
      answer.putExtra("RESPONSE_CODE", 1);
    } else {
      JSONObject purchase = new JSONObject()
          .put("orderId", paidOrderId)
          .put("packageName", activity.getPackageName())
          .put("productId", sku)
          .put("purchaseTime", System.currentTimeMillis())
          .put("purchaseState", 0)
          .put("developerPayload", developerPayload);
      // No Google key here to sign with: the signature is left empty.
      answer.putExtra("RESPONSE_CODE", 0)
          .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
          .putExtra("INAPP_DATA_SIGNATURE", "");
      resultCode = Activity.RESULT_OK;
      paidOrderId = null;
    }
    shadowOf(activity).callOnActivityResult(
        shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, answer);
  }
}

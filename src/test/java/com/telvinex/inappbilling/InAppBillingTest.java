package com.telvinex.inappbilling;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.loadedUrl;
import static testing.Screens.next;
import static testing.Screens.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.BillingServers;

/** The test plays the host: its activity is a StartBilling, and it starts what that opens. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
  private StartBilling host;

  @Before
  public void setUp() throws Exception {
    BillingServers.start();
    // AsyncTask background work runs on the calling thread, so the network request ends before the
    // click returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    host = Robolectric.buildActivity(StartBilling.class).setup().get();
  }



  /**
   * Builds the row view at position from the adapter of the list named "lv"; each row is a Button,
   * whose click runs the adapter's listener.
   */
  private static Button button(Activity activity, int position) {
    ListView list = (ListView) activity.findViewById(MResource.getIdByName(activity, "id", "lv"));
    return (Button) list.getAdapter().getView(position, null, list);
  }

  private MainActivity priceList() {
    host.startBilling("user-1", "cat", "fx-1");
    return open(MainActivity.class, next(host, MainActivity.class));
  }

  @Test
  public void startBillingOpensThePriceList() {
    MainActivity prices = priceList();
    assertEquals("Billing", prices.getTitle().toString());
    // With no icon given, resid falls back to btn_star; resid is static, so it holds the icon of
    // the last list opened.
    assertEquals(android.R.drawable.btn_star, MainActivity.resid);
    ListView list = (ListView) prices.findViewById(MResource.getIdByName(prices, "id", "lv"));
    // Coins are counted at NT$3 each and rounded: the first row is NT$50, 50/3 rounds to 17, and
    // the last is NT$2000, which rounds to 667.
    assertEquals(11, list.getAdapter().getCount());
    assertEquals("喵幣(NT)數量17個價格50元", button(prices, 0).getText().toString());
    // The row's tag holds the price it stands for.
    assertEquals("50", button(prices, 0).getTag());
    assertEquals("喵幣(NT)數量667個價格2000元", button(prices, 10).getText().toString());

    // The overload with a title and an icon shows them instead of the defaults.
    host.startBilling("user-1", "cat", "fx-1", "Cat shop", android.R.drawable.ic_menu_info_details);
    MainActivity titled = open(MainActivity.class, next(host, MainActivity.class));
    assertEquals("Cat shop", titled.getTitle().toString());
    assertEquals(android.R.drawable.ic_menu_info_details, MainActivity.resid);
  }

  @SuppressWarnings("unchecked")
  private ThirdPage services() {
    MainActivity prices = priceList();
    // Row 1 is the NT$150 price; the server returns three services for it, and the two that reach
    // ThirdPage leave out ATM.
    button(prices, 1).performClick();
    shadowOf(getMainLooper()).idle();
    Intent intent = next(prices, ThirdPage.class);
    ArrayList<HashMap<String, String>> dataList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("dataList");
    assertEquals(2, dataList.size());
    assertEquals("信用卡", dataList.get(0).get("factoryName"));
    assertEquals("150", dataList.get(0).get("price"));
    return open(ThirdPage.class, intent);
  }

  @Test
  public void aPriceFetchesThePaymentServicesWithoutATM() {
    ThirdPage page = services();
    assertEquals("MyCard點數卡", button(page, 1).getText().toString());
  }

  @Test
  public void aFailedConnectionShowsTheErrorDialog() {
    MainActivity prices = priceList();
    // Every connection now fails; finally restores it because the switch is a JVM-wide system
    // property that would break later tests.
    BillingServers.setReachable(false);
    try {
      button(prices, 0).performClick();
      shadowOf(getMainLooper()).idle();
    } finally {
      BillingServers.setReachable(true);
    }
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("連線錯誤", shadowOf(dialog).getTitle().toString());
    // A failed request shows the error dialog and starts no activity.
    assertEquals(null, shadowOf(prices).getNextStartedActivity());
  }

  @Test
  public void aServiceOpensTheBillingPage() {
    ThirdPage services = services();
    button(services, 0).performClick();
    Intent intent = next(services, BillingPay.class);
    // serviceid CC01 is the credit card service picked by row 0, price 150 comes from the chosen
    // price, and userid, product and facextra are the values given to startBilling.
    String url = "https://billing.example/billing/gf_api/phone/billingUrl.aspx?serviceid=CC01&price=150"
        + "&userid=user-1&item=diamond600&product=cat&facextra=fx-1";
    assertEquals(url, intent.getStringExtra("billingPayUrl"));
    assertEquals(url, loadedUrl(open(BillingPay.class, intent)));
  }
}

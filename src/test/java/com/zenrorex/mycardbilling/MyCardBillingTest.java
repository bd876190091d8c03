package com.zenrorex.mycardbilling;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.loadedUrl;
import static testing.Screens.next;
import static testing.Screens.open;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.BillingServers;

/** The test plays the host: a Unity activity that is a StartBilling, or any activity. */
@RunWith(RobolectricTestRunner.class)
public class MyCardBillingTest {
  private StartBilling host;

  @Before
  public void setUp() throws Exception {
    BillingServers.start();
    // AsyncTasks run inline, so a click followed by idling the main looper finishes each request.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    host = Robolectric.buildActivity(StartBilling.class).setup().get();
  }



  /**
   * Lists are found by resource name in the activity's package, and the row at position is built
   * from the adapter.
   */
  private static Button button(Activity activity, String list, int position) {
    ListView view = (ListView) activity.findViewById(activity.getResources().getIdentifier(list, "id", activity.getPackageName()));
    return (Button) view.getAdapter().getView(position, null, view);
  }

  /**
   * Idles the main looper after the click so work the click posts, such as starting the next
   * screen or showing a dialog, is done before the asserts.
   */
  private static void click(Activity activity, String button) {
    activity.findViewById(activity.getResources().getIdentifier(button, "id", activity.getPackageName())).performClick();
    shadowOf(getMainLooper()).idle();
  }


  /**
   * Reads the latest dialog, so a test calls ShadowAlertDialog.reset between checks to avoid
   * seeing an earlier one.
   */
  private static void assertErrorDialog() {
    assertEquals("連線錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }

  private MainEntryActivity entry(String gid) {
    host.startBilling("user-1", "wnt", "fx-1", gid);
    return open(MainEntryActivity.class, next(host, MainEntryActivity.class));
  }

  @Test
  public void startBillingOpensTheEntryWithTheGivenOrDefaultValues() {
    // With all four values null, the entry falls back to user "test", product "wnt", extra
    // "1_oookk" and the btn_star icon.
    StartBilling.startBilling(host, null, null, null, null);
    MainEntryActivity defaults = open(MainEntryActivity.class, next(host, MainEntryActivity.class));
    assertArrayEquals(new String[] {"test", "wnt", "1_oookk"}, defaults.getUserInfo());
    assertEquals(android.R.drawable.btn_star, MainEntryActivity.GetResId());

    MainEntryActivity given = entry("SW");
    assertArrayEquals(new String[] {"user-1", "wnt", "fx-1"}, given.getUserInfo());
    // gid is static, so it holds the value from the last startBilling.
    assertEquals("SW", MainEntryActivity.gid);

    // The six-argument overload also sets the title, icon and gid.
    host.startBilling("user-2", "cat", "fx-2", "Cat shop", android.R.drawable.ic_menu_info_details, "0");
    MainEntryActivity titled = open(MainEntryActivity.class, next(host, MainEntryActivity.class));
    assertArrayEquals(new String[] {"user-2", "cat", "fx-2"}, titled.getUserInfo());
    assertEquals("Cat shop", titled.getTitle().toString());
    assertEquals(android.R.drawable.ic_menu_info_details, MainEntryActivity.GetResId());
    assertEquals("0", MainEntryActivity.gid);
  }

  @SuppressWarnings("unchecked")
  private ProviderActivity providers() {
    // gid "0" gives items costing 150, 300 and 500; row 1 is NT$300, shown as 100 coins because
    // 300/3 is 100.
    MainEntryActivity entry = entry("0");
    click(entry, "myCardOnlineShoppingBtn");
    OnlineShoppingActivity shop = open(OnlineShoppingActivity.class, next(entry, OnlineShoppingActivity.class));
    assertEquals("100 coins NT$300", button(shop, "itemListView", 1).getText().toString());
    button(shop, "itemListView", 1).performClick();
    shadowOf(getMainLooper()).idle();
    Intent intent = next(shop, ProviderActivity.class);
    // Of the server's three services, two reach ProviderActivity; ATM is left out.
    assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("dataList")).size());
    return open(ProviderActivity.class, intent);
  }

  @Test
  public void onlineShoppingListsTheServicesWithoutATM() {
    ProviderActivity providers = providers();
    assertEquals("信用卡", button(providers, "providerListView", 0).getText().toString());
    assertEquals("MyCard點數卡", button(providers, "providerListView", 1).getText().toString());
  }

  @Test
  public void onlineShoppingShowsTheErrorDialogForAnEmptyListOrNoConnection() {
    // The server returns an empty item list for an unknown gid, which brings up the error dialog.
    MainEntryActivity entry = entry("unknown");
    click(entry, "myCardOnlineShoppingBtn");
    open(OnlineShoppingActivity.class, next(entry, OnlineShoppingActivity.class));
    assertErrorDialog();

    ShadowAlertDialog.reset();
    BillingServers.setReachable(false);
    try {
      // Opened directly with a bare intent while no connection succeeds, the shop shows the same
      // dialog.
      open(OnlineShoppingActivity.class, new Intent());
    } finally {
      BillingServers.setReachable(true);
    }
    assertErrorDialog();

    ShadowAlertDialog.reset();
    entry = entry("0");
    click(entry, "myCardOnlineShoppingBtn");
    OnlineShoppingActivity shop = open(OnlineShoppingActivity.class, next(entry, OnlineShoppingActivity.class));
    BillingServers.setReachable(false);
    try {
      button(shop, "itemListView", 0).performClick();
      shadowOf(getMainLooper()).idle();
    } finally {
      BillingServers.setReachable(true);
    }
    assertErrorDialog();
    assertNull(shadowOf(shop).getNextStartedActivity());
  }

  @Test
  public void aProviderOpensTheBillingPage() {
    ProviderActivity providers = providers();
    button(providers, "providerListView", 0).performClick();
    Intent intent = next(providers, BillingPay.class);
    // CC01 is the credit card provider in row 0, the price is the NT$300 item, and the remaining
    // values come from startBilling with gid "0".
    String url = "https://payments.example/billing/api/phone/billingUrl.aspx?serviceid=CC01&price=300"
        + "&userid=user-1&item=diamond600&product=wnt&facextra=fx-1";
    assertEquals(url, intent.getStringExtra("billingPayUrl"));
    assertEquals(url, loadedUrl(open(BillingPay.class, intent)));
  }

  @Test
  public void storePointOpensTheAddressFromTheServer() {
    MainEntryActivity entry = entry("0");
    click(entry, "myCardStorePointBtn");
    Intent intent = next(entry, StorePoint.class);
    String url = intent.getStringExtra("onlinePointUrl");
    // The server derives authCode as a name-based UUID and hash as the hex hashCode of
    // user|product|extra, so the test matches their form rather than exact values.
    assertEquals(true, url.matches("https://payments.example/MyCardPoint/StorePoint.aspx\\?authCode=[-0-9a-f]+"
        + "&tradeType=1&hash=[0-9a-f]+&facMemId=user-1&facId=wnt"));
    assertEquals(url, loadedUrl(open(StorePoint.class, intent)));

    BillingServers.setReachable(false);
    try {
      // A store point request that cannot connect shows the error dialog and opens no page.
      click(entry, "myCardStorePointBtn");
    } finally {
      BillingServers.setReachable(true);
    }
    assertErrorDialog();
    assertNull(shadowOf(entry).getNextStartedActivity());
  }
}

/*
 * Robolectric tests of the web login, the MyCard wallet list and the WebView bridge, with the test
 * class itself standing as the host that gets onLoginEvent. setUp runs AsyncTask work inline and
 * clears the static chargeData, so each test sees only its own wallet request. The helpers find a
 * page's WebView and the bridge registered on it, and the tests call the bridge's methods
 * directly, as page script would, then check toasts, logs, results and whether the activity
 * finishes.
 */
package com.telvinex.gfcat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.BillingServers;

/** The test plays the Cocos2d-x host: it implements gfCocos2dxInterface and starts the activities. */
@RunWith(RobolectricTestRunner.class)
public class GfcatTest implements gfCocos2dxInterface {
  /**
   * Holds the last login as "sid account token", joined by spaces.
   */
  private String login;

  public void onLoginEvent(String G_SID, String G_ACC, String G_AcceptToken) {
    login = G_SID + " " + G_ACC + " " + G_AcceptToken;
  }

  @Before
  public void setUp() throws Exception {
    // Started before each test; the wallet tests rely on the billing list it answers with.
    BillingServers.start();
    // Makes AsyncTask bodies such as GFUtil's request run on the calling thread; its handler
    // message still waits for the main looper to idle.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // chargeData is static and outlives a test, so it is reset here.
    LoginActivity.chargeData = null;
  }

  private static WebActivity openWebPage(Intent intent) {
    return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
  }

  private static WebView webViewOf(Activity activity) {
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    // The WebView is taken as the last child added to the content frame.
    return (WebView) content.getChildAt(content.getChildCount() - 1);
  }

  private static WebViewPluginInterface bridgeOf(Activity activity) {
    // The bridge is looked up by the name "gfutils" it is registered under.
    return (WebViewPluginInterface) shadowOf(webViewOf(activity)).getJavascriptInterface("gfutils");
  }

  @Test
  public void loginPageLogsTheHostIn() {
    LoginActivity.gfInterface = this;
    LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ShadowActivity.IntentForResult page = shadowOf(loginActivity).getNextStartedActivityForResult();
    assertEquals(LoginActivity.loginUrl, page.intent.getStringExtra("url"));

    WebActivity web = openWebPage(page.intent);
    // A successful login (code 2) finishes the page. Its result, fed back to LoginActivity,
    // reaches onLoginEvent with the sid 42 turned into "42", and stores "game-7" as UserGameId.
    bridgeOf(web).setLogin(2, "welcome", 42L, "baker@example", "game-7", "u1", "token-9");
    assertTrue(web.isFinishing());
    shadowOf(loginActivity).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    assertEquals("42 baker@example token-9", login);
    assertEquals("game-7", LoginActivity.UserGameId);
    assertTrue(loginActivity.isFinishing());
  }

  @Test
  public void refusedLoginShowsItsMessage() {
    login = null;
    WebActivity web = openWebPage(new Intent().putExtra("url", LoginActivity.loginUrl));
    // A refused login (code 0) shows its message as a toast and finishes with no result intent, so
    // LoginActivity's null-data check skips the login.
    bridgeOf(web).setLogin(0, "wrong password", 0L, null, null, null, null);
    assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    assertTrue(web.isFinishing());
    assertNull(shadowOf(web).getResultIntent());
  }

  @Test
  public void walletListsTheChargesAndOpensTheWalletPage() {
    LoginActivity.UserGameId = "game-7";
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MycardWalletActivity.class)
        .putExtra("item", "coins").putExtra("facextra", "fx-1");
    MycardWalletActivity wallet = Robolectric.buildActivity(MycardWalletActivity.class, intent).setup().get();
    // Idling delivers the request's answer: the progress dialog is dismissed and chargeData holds
    // three entries.
    shadowOf(getMainLooper()).idle();
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(3, LoginActivity.chargeData.length());
    // The button with id 1 shows "50 coins" and has a right-side drawable.
    Button second = (Button) wallet.findViewById(1);
    assertEquals("50 coins", second.getText().toString());
    assertTrue(second.getCompoundDrawables()[2] != null);

    second.performClick();
    ShadowActivity.IntentForResult page = shadowOf(wallet).getNextStartedActivityForResult();
    // Its click opens the wallet page with 150 as the price, then the user, the product, the item
    // and facextra.
    assertEquals(LoginActivity.mycardWalletUrl + "?price=150&userid=game-7&product=cat&item=coins&facextra=fx-1",
        page.intent.getStringExtra("url"));

    // Cleared so the assert below shows that returning from the page loads the list again.
    LoginActivity.chargeData = null;
    shadowOf(wallet).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
    shadowOf(getMainLooper()).idle();
    assertEquals(3, LoginActivity.chargeData.length());
  }

  @Test
  public void walletShowsTheServersRefusal() {
    // Removing "cat" makes the server refuse the game; the toast shows its message and chargeData
    // stays null.
    int[] cat = BillingServers.GF_GAMES.remove("cat");
    try {
      Robolectric.buildActivity(MycardWalletActivity.class).setup();
      shadowOf(getMainLooper()).idle();
      assertEquals("unknown game: cat", ShadowToast.getTextOfLatestToast());
      assertNull(LoginActivity.chargeData);
    } finally {
      // Put back in finally because the map is shared by later tests.
      BillingServers.GF_GAMES.put("cat", cat);
    }
  }

  @Test
  public void webPageLoadsWithTheBridgeAndBackGoesBackFirst() {
    WebActivity web = openWebPage(new Intent().putExtra("url", "https://gf.example/event"));
    WebView view = webViewOf(web);
    assertEquals("https://gf.example/event", shadowOf(view).getLastLoadedUrl());
    assertTrue(view.getSettings().getJavaScriptEnabled());
    assertTrue(bridgeOf(web) != null);
    // With history, back goes back once and the page stays; without it, back finishes the page.
    shadowOf(view).setCanGoBack(true);
    web.onBackPressed();
    assertEquals(1, shadowOf(view).getGoBackInvocations());
    assertFalse(web.isFinishing());
    shadowOf(view).setCanGoBack(false);
    web.onBackPressed();
    assertTrue(web.isFinishing());
  }

  @Test
  public void bridgeCalls() throws Exception {
    WebActivity web = openWebPage(new Intent().putExtra("url", "https://gf.example/pay"));
    WebViewPluginInterface bridge = bridgeOf(web);
    bridge.showAlert("paid");
    assertEquals("paid", ShadowToast.getTextOfLatestToast());

    // Three addPoint calls log one "G+" line each: without a charge list, with price 150 matching
    // the entry whose point 50 appears in the log, and with 999 matching none.
    bridge.addPoint("150");
    LoginActivity.chargeData = new JSONArray("[{\"G_Price\":\"150\",\"G_Point\":\"50\"}]");
    bridge.addPoint("150");
    bridge.addPoint("999");
    assertEquals("沒有品項列表", ShadowLog.getLogsForTag("G+").get(0).msg);
    assertEquals("成功入點:50", ShadowLog.getLogsForTag("G+").get(1).msg);
    assertEquals("找不到對應的正確品項,錢被吃掉了", ShadowLog.getLogsForTag("G+").get(2).msg);

    // setCloseBilling sets result code 1 but leaves the page open; closeUI finishes it.
    bridge.setCloseBilling();
    assertEquals(1, shadowOf(web).getResultCode());
    assertFalse(web.isFinishing());
    bridge.closeUI();
    assertTrue(web.isFinishing());
  }
}

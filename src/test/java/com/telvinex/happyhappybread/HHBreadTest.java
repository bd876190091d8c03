package com.telvinex.happyhappybread;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import standin.NativeGame;
import standin.PlayStore;

/** The game drives JNIHspMgr's static methods after HHBread has started, as the native game does. */
@RunWith(RobolectricTestRunner.class)
public class HHBreadTest {
  /**
   * Kept so tests can pause and resume the activity.
   */
  private ActivityController<HHBread> controller;
  private HHBread activity;

  @Before
  public void startGame() {
    // The bridge is made once a process: each test is a new process's start.
    ReflectionHelpers.setStaticField(JNIHspMgr.class, "_mySingleton", null);
    // Installed before the activity is built, because onCreate binds the billing service.
    PlayStore.install();
    controller = Robolectric.buildActivity(HHBread.class).setup();
    activity = controller.get();
    shadowOf(getMainLooper()).idle();
  }

  private static void reached(String... calls) {
    // Drops index 0, the "JNI_init()" from onCreate, so a test lists only its own calls; an empty
    // argument list asserts nothing else was sent.
    assertEquals(Arrays.asList(calls), NativeGame.calls().subList(1, NativeGame.calls().size()));
  }

  @Test
  public void startSendsInitOnceAndRegistersForPush() {
    // A second JNIinit on the same bridge adds no call: the list still holds one init.
    JNIHspMgr.sharedJNIHspMgr().JNIinit();
    assertEquals(Arrays.asList("JNI_init()"), NativeGame.calls());
    Intent registration = shadowOf(activity).getNextStartedService();
    // onCreate's GCMRegistrar.register shows up as the first started service, aimed at
    // GCMIntentService.
    assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
    assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
  }

  @Test
  public void deviceFacts() {
    assertEquals(Build.MODEL, JNIHspMgr.getModel());
    assertEquals(Build.VERSION.RELEASE, JNIHspMgr.getAndroidVersion());
    // The device id must round-trip through UUID parsing unchanged, so it is a lowercase UUID
    // string.
    assertEquals(JNIHspMgr.getDeviceID(), UUID.fromString(JNIHspMgr.getDeviceID()).toString());
    assertEquals("1.0", JNIHspMgr.getClientVersion());
    assertEquals(com.telvinex.happyhappybread.kakao.common.C.CLIENT_ID, JNIHspMgr.getKakaoPartyId());
    assertEquals(shadowOf(activity).getNextStartedService().getStringExtra("registration_id"),
        JNIHspMgr.getGCMRegistrationId());
  }

  @Test
  public void openUrlOpensTheBrowser() {
    assertTrue(JNIHspMgr.openUrl("https://news.example/event"));
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://news.example/event", view.getDataString());
  }

  @Test
  public void mediaScans() {
    assertTrue(JNIHspMgr.singleMediaScanner("/sdcard/DCIM/bread.png"));
    // The single-file scan is handed to the media scanner with the given path.
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/bread.png"));
    assertTrue(JNIHspMgr.refreshMediaStorage());
    List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
    Intent rescan = broadcasts.get(broadcasts.size() - 1);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, rescan.getAction());
    // The storage refresh is the last broadcast: a scan-file action on the external storage
    // directory's file URI.
    assertEquals("file://" + Environment.getExternalStorageDirectory(), rescan.getDataString());
  }

  private EditText typeInOpenField(String text) {
    // Idles first, so the field opened by the previous JNIHspMgr call is visible before typing.
    shadowOf(getMainLooper()).idle();
    EditText field = (EditText) activity.findViewById(R.id.text_field);
    assertEquals(View.VISIBLE, field.getVisibility());
    field.setText(text);
    return field;
  }

  @Test
  public void diaryTextBoxShowsItsWordsAndSendsThemOnClose() {
    JNIHspMgr.OpenKeyBoardMyDiary("sunny");
    // Appends to the text the diary opened with: "sunny" plus " day" gives 9 characters.
    EditText field = typeInOpenField(activity.<EditText>findViewById(R.id.text_field).getText() + " day");
    assertEquals(9, JNIHspMgr.GetTextFieldLength());
    InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    assertTrue(shadowOf(keyboard).isSoftInputVisible());
    // Closing in diary mode sends the text and hides both the keyboard and the field.
    JNIHspMgr.CloseKeyBoard();
    shadowOf(getMainLooper()).idle();
    assertEquals(View.GONE, field.getVisibility());
    assertFalse(shadowOf(keyboard).isSoftInputVisible());
    reached("JNI_retMyDiaryMent(sunny day)");
  }

  @Test
  public void textBoxSendsTheTypedWords() {
    JNIHspMgr.OpenKeyBoardNickName();
    typeInOpenField("baker");
    JNIHspMgr.kakaoSetNickName();
    JNIHspMgr.SetNicknameWithCheck();
    JNIHspMgr.OpenKeyBoardFindFriend();
    typeInOpenField("flour");
    JNIHspMgr.SendSearchNickname();
    JNIHspMgr.OpenKeyBoardGuestBook();
    typeInOpenField("hello");
    JNIHspMgr.SendGuestBookMessage();
    JNIHspMgr.OpenKeyBoardCoupon();
    typeInOpenField("C0UP0N");
    JNIHspMgr.SendCouponNumJNI();
    JNIHspMgr.OpenKeyBoardRecommender();
    typeInOpenField("friend");
    JNIHspMgr.SendRecommenderJNI();
    // Closing in recommender mode sends nothing more, so the list ends with the recommender call.
    JNIHspMgr.CloseKeyBoard();
    shadowOf(getMainLooper()).idle();
    reached("JNI_retNickName(baker)", "JNI_setNicknameWithCheck(baker)", "JNI_searchNickName(flour)",
        "JNI_retGuestBookMessage(hello)", "JNI_retCouponNum(C0UP0N)", "JNI_retSendRecommender(friend)");
  }

  @Test
  public void agreementShowsAndHides() {
    JNIHspMgr.showAgreeMent();
    shadowOf(getMainLooper()).idle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.agreement).getVisibility());
    JNIHspMgr.HideAgreeMent();
    shadowOf(getMainLooper()).idle();
    assertEquals(View.GONE, activity.findViewById(R.id.agreement).getVisibility());
  }

  @Test
  public void popupMoviePlaysAndTellsItsEnd() {
    VideoView movie = (VideoView) activity.findViewById(R.id.popup_movie);
    JNIHspMgr.showPopupMovieJNI("/sdcard/intro.mp4");
    shadowOf(getMainLooper()).idle();
    assertEquals(View.VISIBLE, movie.getVisibility());
    assertEquals("/sdcard/intro.mp4", shadowOf(movie).getVideoPath());
    // Finishing the movie hides it and sends JNI_movieEnd once.
    shadowOf(movie).getOnCompletionListener().onCompletion(null);
    assertEquals(View.GONE, movie.getVisibility());
    reached("JNI_movieEnd()");

    JNIHspMgr.showPopupMovieJNI("/sdcard/intro.mp4");
    // Stopping hides the movie without a second JNI_movieEnd, so the list is unchanged.
    JNIHspMgr.stopPopupMovieJNI();
    shadowOf(getMainLooper()).idle();
    assertEquals(View.GONE, movie.getVisibility());
    reached("JNI_movieEnd()");
  }

  @Test
  public void photoAlbumSavesThePickedPhoto() throws Exception {
    JNIHspMgr.OpenPhotoAlbumJNI();
    shadowOf(getMainLooper()).idle();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    // A cancelled pick reaches the game with nothing.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
    reached();

    Uri photo = Uri.parse("content://media/external/images/media/7");
    // The content URI is answered with three bytes, which must appear unchanged in
    // files/photo.jpg.
    shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    File saved = new File(activity.getFilesDir(), "photo.jpg");
    reached("JNI_retSavePhoto(" + saved.getAbsolutePath() + ")");
    assertTrue(Arrays.equals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath())));
  }

  @Test
  public void googlePlayPurchaseIsToldToTheGame() throws Exception {
    assertTrue(JNIHspMgr.buyCashItemInGoogleStore("breadtw.item.1", "payload-1"));
    PlayStore.closePurchaseScreen(activity);
    // A cancel with no purchase data reports code 1, empty state, time and order, and a null
    // signature.
    reached("JNI_purchaseResult(1, , , null, breadtw.item.1, )");
    // The buyer leaves the purchase screen before it answers: no data comes back.
    JNIHspMgr.buyCashItemInGoogleStore("breadtw.item.2", "payload-3");
    // An answer with null data is treated as code 1 as well, reported with the second item's id.
    shadowOf(activity).callOnActivityResult(
        shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
    reached("JNI_purchaseResult(1, , , null, breadtw.item.1, )",
        "JNI_purchaseResult(1, , , null, breadtw.item.2, )");

    // After payment, the fourth recorded call (index 3, after init and the two cancels) carries
    // code 0, state 0, a numeric time, an empty signature and the order id.
    PlayStore.pay("GPA.1234");
    JNIHspMgr.buyCashItemInGoogleStore("breadtw.item.6", "payload-2");
    PlayStore.closePurchaseScreen(activity);
    String paid = NativeGame.calls().get(3);
    assertTrue(paid, paid.matches("JNI_purchaseResult\\(0, 0, \\d+, , breadtw.item.6, GPA.1234\\)"));
    assertEquals("GPA.1234", activity.orderId);
  }

  @Test
  public void paymentTrackingLogsTheTotal() {
    // The total sent on is 1.5 times 3, logged as 4.5.
    JNIHspMgr.trackingPayment("breadtw.item.2", 1.5, 3);
    shadowOf(getMainLooper()).idle();
    assertEquals("productPay = 4.5", ShadowLog.getLogsForTag("fiveRocks").get(1).msg);
  }

  @Test
  public void gfBillingOpensMyCardAndTellsTheGameOnReturn() {
    JNIHspMgr.billingGf("social-9", "cat", "server-param");
    shadowOf(getMainLooper()).idle();
    Intent billing = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.zenrorex.mycardbilling.MainEntryActivity", billing.getComponent().getClassName());
    assertEquals("social-9", billing.getStringExtra("userid"));
    assertEquals("cat", billing.getStringExtra("product"));
    assertEquals("server-param", billing.getStringExtra("facextra"));
    // Two pause and resume rounds give one JNI_billingGfAfterCheck, since onResume clears the flag
    // on the first.
    controller.pause().resume();
    controller.pause().resume();
    reached("JNI_billingGfAfterCheck()");
  }

  @Test
  public void closeApplicationFinishes() {
    // The close request is carried out on the main thread, so the looper is idled before checking.
    JNIHspMgr.closeApplication();
    shadowOf(getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }
}

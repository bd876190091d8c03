/*
 * Hosts the game's screen and carries out what the native game asks through JNIHspMgr: a text
 * field for typed input, an agreement view, a popup movie, the photo picker, Google Play in-app
 * purchases and MyCard billing. Results go back to the game through JNIHspMgr's JNI_ methods,
 * either at once or later from onActivityResult and onResume. onCreate must run first, because it
 * sets the static activity, finds the views, starts the JNI bridge, registers for push and binds
 * the billing service. The Send methods read the field's current text, so the game opens the field
 * and the player types before one of them is called.
 */
package com.telvinex.happyhappybread;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.VideoView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * The game's activity. The Cocos2d-x engine and the game's native library are its hosts; this
 * class holds what the game asks of Android through JNIHspMgr.
 */
public class HHBread extends Activity {

  /**
   * GCM sender id. A placeholder: the real one is not in the sources.
   */
  public static final String PROJECT_ID = "000000000000";

  /**
   * The id the next push notification takes.
   */
  public static int NOTIFY_ID_LAST = 1;

  /**
   * Set in onCreate. billingGf and SingleMediaScanner reach the activity through it, so they need
   * onCreate to have run.
   */
  public static HHBread activity = null;

  /**
   * Order id of the last paid purchase.
   */
  String orderId = null;

  /**
   * Tag for the Log.e calls in purchaseItem and onActivityResult.
   */
  private static final String TAG = "HHBREAD";
  /**
   * Request codes that tell onActivityResult which started screen is answering.
   */
  private static final int RC_PHOTO = 1001;
  private static final int RC_PURCHASE = 1002;

  private EditText _textField;
  /**
   * The mode last passed to OpenKeyBoardTextBox; CloseKeyBoard reads it to decide whether the text
   * goes to the game.
   */
  private int _textMode = 0;
  private View _agreement;
  private VideoView _popupMovie;

  /**
   * Null until onServiceConnected runs and again after a disconnect; purchaseItem calls through
   * it.
   */
  private IInAppBillingService _billingService = null;
  /**
   * Kept because the purchase screen's answer is reported with the item id. Starting a second
   * purchase before the first answers overwrites it.
   */
  private String _purchaseItemId;
  /**
   * Set by billingGf and cleared by the next onResume, so each trip to MyCard yields one
   * JNI_billingGfAfterCheck.
   */
  private boolean _billingGfOpened = false;

  private ServiceConnection _billingConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName name, IBinder service) {
      _billingService = IInAppBillingService.Stub.asInterface(service);
    }

    public void onServiceDisconnected(ComponentName name) {
      _billingService = null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    setContentView(R.layout.hhbread);
    _textField = (EditText) findViewById(R.id.text_field);
    _agreement = findViewById(R.id.agreement);
    _popupMovie = (VideoView) findViewById(R.id.popup_movie);
    // A movie that plays to its end hides itself and tells the game; stopPopupMovie hides it
    // without that call.
    _popupMovie.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      public void onCompletion(MediaPlayer mp) {
        _popupMovie.setVisibility(View.GONE);
        JNIHspMgr.JNI_movieEnd();
      }
    });

    // Runs after the views are found, so calls coming back from the game find them set.
    JNIHspMgr.sharedJNIHspMgr().JNIinit();

    // Registers only while GCM holds no registration id; later starts reuse the stored id.
    if (GCMRegistrar.getRegistrationId(this).equals("")) {
      GCMRegistrar.register(this, PROJECT_ID);
    }

    // Play's billing service is bound by action plus an explicit package; Android 5.0 and later
    // reject implicit service intents. The bind is asynchronous, and _billingService is set only
    // in the callback.
    Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    billing.setPackage("com.android.vending");
    bindService(billing, _billingConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Back from MyCard billing: the game checks what was paid.
    if (_billingGfOpened) {
      // Cleared before the check so that later resumes, with no new billing trip, do not repeat
      // it.
      _billingGfOpened = false;
      JNIHspMgr.JNI_billingGfAfterCheck();
    }
  }

  @Override
  protected void onDestroy() {
    // Pairs with the bindService in onCreate.
    unbindService(_billingConnection);
    super.onDestroy();
  }

  /**
   * Modes: 1 nickname, 2 find friend, 3 diary, 4 coupon, 5 recommender, 6 guest book.
   */
  public void OpenKeyBoardTextBox(int mode, String text) {
    // Stored for CloseKeyBoard; modes other than 3 send their text through their own Send method.
    _textMode = mode;
    // A null text opens the field empty.
    _textField.setText(text == null ? "" : text);
    _textField.setVisibility(View.VISIBLE);
    _textField.requestFocus();
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
        .showSoftInput(_textField, InputMethodManager.SHOW_IMPLICIT);
  }

  public int GetTextFieldLength() {
    // Counts characters of the current text, for example 9 for "sunny day".
    return _textField.getText().length();
  }

  private String typedText() {
    return _textField.getText().toString();
  }

  public void CloseKeyBoard() {
    // Only the diary mode hands its text to the game on close.
    if (_textMode == 3) {
      JNIHspMgr.JNI_retMyDiaryMent(typedText());
    }
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(_textField.getWindowToken(), 0);
    // Hidden after the keyboard is dismissed, using the field's window token while it is still
    // shown.
    _textField.setVisibility(View.GONE);
  }

  public void SendGuestBook() {
    JNIHspMgr.JNI_retGuestBookMessage(typedText());
  }

  public void kakaoSetNickName() {
    JNIHspMgr.JNI_retNickName(typedText());
  }

  public void SetNicknameWithCheck() {
    JNIHspMgr.JNI_setNicknameWithCheck(typedText());
  }

  public void SendSearchNickname() {
    JNIHspMgr.JNI_searchNickName(typedText());
  }

  public void SendCouponNum() {
    JNIHspMgr.JNI_retCouponNum(typedText());
  }

  public void SendRecommender() {
    JNIHspMgr.JNI_retSendRecommender(typedText());
  }

  public void showAgreeMent() {
    _agreement.setVisibility(View.VISIBLE);
  }

  public void HideAgreeMent() {
    _agreement.setVisibility(View.GONE);
  }

  public void showPopupMovie(String filename) {
    _popupMovie.setVisibility(View.VISIBLE);
    _popupMovie.setVideoPath(filename);
    _popupMovie.start();
  }

  public void stopPopupMovie() {
    _popupMovie.stopPlayback();
    _popupMovie.setVisibility(View.GONE);
  }

  public void OpenPhotoAlbum() {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(intent, RC_PHOTO);
  }

  /**
   * Buys itemId through Google Play's in-app billing (version 3). The answer reaches the game in
   * onActivityResult.
   */
  public void purchaseItem(String type, String itemId, String payload) {
    // Saved first so onActivityResult can name the item in its report.
    _purchaseItemId = itemId;
    try {
      // In-app billing API version 3 for a managed "inapp" product; the returned bundle carries
      // the PendingIntent under "BUY_INTENT".
      Bundle buyIntentBundle = _billingService.getBuyIntent(3, getPackageName(), itemId, "inapp", payload);
      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
      // RC_PURCHASE routes the answer to the purchase branch of onActivityResult.
      startIntentSenderForResult(pendingIntent.getIntentSender(), RC_PURCHASE, new Intent(), 0, 0, 0);
    } catch (Exception e) {
      // Any failure, including _billingService still being null, ends here and reports code 6 with
      // empty fields at once.
      Log.e(TAG, "purchaseItem " + itemId, e);
      // 6: BILLING_RESPONSE_RESULT_ERROR
      JNIHspMgr.JNI_purchaseResult(6, "", "", "", itemId, "");
    }
  }

  public void trackingPayment(String itemName, double itemPrice, int itemNum) {
    // Reports the total, price times count: 1.5 and 3 give 4.5.
    JNIHspMgr.sharedJNIHspMgr().fiveRocksPay(itemName, itemPrice * itemNum);
  }

  public static void billingGf(String socialId, String gameCode, String forServerParam) {
    // Set before MyCard starts, so the onResume after its return triggers the check.
    activity._billingGfOpened = true;
    com.zenrorex.mycardbilling.StartBilling.startBilling(activity, socialId, gameCode, forServerParam, null);
  }

  public void closeApplication() {
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick sends nothing to the game.
    if (requestCode == RC_PHOTO && resultCode == RESULT_OK) {
      try {
        // One fixed file in the app's private files directory; each pick overwrites the last.
        File photo = new File(getFilesDir(), "photo.jpg");
        InputStream in = getContentResolver().openInputStream(data.getData());
        OutputStream out = new FileOutputStream(photo);
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        while ((read = in.read(buffer)) > 0) {
          out.write(buffer, 0, read);
        }
        in.close();
        out.close();
        // The game gets the path only after the whole copy is written and closed.
        JNIHspMgr.JNI_retSavePhoto(photo.getAbsolutePath());
      } catch (Exception e) {
        Log.e(TAG, "OpenPhotoAlbum", e);
      }
    } else if (requestCode == RC_PURCHASE) {
      if (data == null) {
        // A purchase screen left with no answer is read as the user cancelling, response code 1.
        data = new Intent().putExtra("RESPONSE_CODE", 1); // 1: BILLING_RESPONSE_RESULT_USER_CANCELED
      }
      // A missing response code reads as 0.
      int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
      String purchaseState = "", purchaseTime = "", orderKey = "";
      // Purchase data is parsed only when both the activity result and the billing code report
      // success; otherwise the three strings stay empty.
      if (resultCode == RESULT_OK && responseCode == 0) {
        try {
          JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
          purchaseState = purchase.getString("purchaseState");
          purchaseTime = purchase.getString("purchaseTime");
          orderKey = purchase.getString("orderId");
          // The paid order id is kept on the activity as well as sent to the game.
          orderId = orderKey;
        } catch (Exception e) {
          Log.e(TAG, "purchase data", e);
        }
      }
      // Always reports, even when cancelled or unparsed. The signature extra may be absent, giving
      // null: a cancel reaches the game as (1, "", "", null, item, "").
      JNIHspMgr.JNI_purchaseResult(responseCode, purchaseState, purchaseTime,
          data.getStringExtra("INAPP_DATA_SIGNATURE"), _purchaseItemId, orderKey);
    }
  }
}

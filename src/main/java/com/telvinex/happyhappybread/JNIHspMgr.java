/*
 * Bridges native code and the HHBread activity through a lazily created singleton. Its static
 * methods reach the activity through _mySingleton, so sharedJNIHspMgr must have run before any of
 * them is called. Most wrappers post work to the UI thread with runOnUiThread and return true at
 * once, before that work has run. The native methods at the end are implemented outside Java.
 */
package com.telvinex.happyhappybread;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telvinex.happyhappybread.kakao.common.C;
import com.google.android.gcm.GCMRegistrar;

import java.util.UUID;

public class JNIHspMgr{

  /**
   * Created on the first sharedJNIHspMgr call and reused afterwards.
   */
  private static JNIHspMgr _mySingleton = null;

  private HHBread _activity = null;

  private boolean _init = false;

  private SingleMediaScanner _singleMediaScanner = null;

  private long _kakaoInviter = 0;

  private String _JNIHspMgr_TAG = "HHBREAD_ JNIHspMgr";
  
  private JNIHspMgr(){
    // HHBread.activity is read once, here, so a later change to that field is not seen by the
    // singleton.
    this._activity = HHBread.activity;
  }

  public static JNIHspMgr sharedJNIHspMgr(){
    if(_mySingleton==null){
      _mySingleton = new JNIHspMgr();
    }
    return _mySingleton;
  }

  /**
   * The _init flag makes repeated calls run JNI_init only once per singleton.
   */
  public void JNIinit(){
    if(!this._init){
      JNI_init();
      this._init = true;
    }
  }

  public static String getModel() {
    return android.os.Build.MODEL;
  }

  /**
   * Builds a stable identifier from three device values. Concatenating with "" turns a null into
   * the string "null", so a missing value still hashes.
   */
  public static String getDeviceID() {
    final TelephonyManager tm = (TelephonyManager) _mySingleton._activity.getSystemService(Context.TELEPHONY_SERVICE);
    final String tmDevice, tmSerial, androidId;
    
    tmDevice = "" + tm.getDeviceId();
    tmSerial = "" + tm.getSimSerialNumber();
    androidId = "" + android.provider.Settings.Secure.getString(_mySingleton._activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

    // The most significant half is androidId's hash. The least significant half packs tmDevice's
    // hash into the top 32 bits and tmSerial's into the bottom. The mask stops sign extension: a
    // serial hash of -1 becomes 0x00000000ffffffff, not all ones, which would wipe out tmDevice's
    // bits in the OR.
    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
   
    return deviceUuid.toString();
  }

  public static boolean openUrl(String url){
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // Starts whichever activity handles ACTION_VIEW for the parsed URI and always reports true.
    _mySingleton._activity.startActivity(i);
    return true;
  }

  public static boolean singleMediaScanner(String path) {
    // Each call creates a new scanner and replaces the previous reference.
    _mySingleton._singleMediaScanner = new SingleMediaScanner();
    return _mySingleton._singleMediaScanner.scanFile(path);
  }

  public static String getAndroidVersion(){
    return android.os.Build.VERSION.RELEASE;
  }

  public static String getGCMRegistrationId(){
    return GCMRegistrar.getRegistrationId(_mySingleton._activity);
  }

  // Rescans media storage without SingleMediaScanner
  public static boolean refreshMediaStorage() {   
    // Asks the media index to rescan the external storage root: from Android 4.4 only the system
    // may broadcast a mount, so a scan request goes there instead.
    _mySingleton._activity.sendBroadcast(new Intent(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? Intent.ACTION_MEDIA_SCANNER_SCAN_FILE : Intent.ACTION_MEDIA_MOUNTED, 
        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    return true;
  }

  
  /**
   * Passes "item" as the purchase type along with the item ID and payload.
   */
  public static boolean buyCashItemInGoogleStore(String itemId, String payloadKey) {
    Log.d("cocos2d-x debug", "buyCashItemInGoogleStore:"+itemId + "::" + payloadKey);
    _mySingleton._activity.purchaseItem("item", itemId, payloadKey);

    return true;
  }

  /**
   * This run-on-UI-thread pattern is shared by the wrappers below: the boolean only confirms the
   * post, never the outcome.
   */
  public static boolean showAgreeMent(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.showAgreeMent();
      }
    });
    return true;
  }

  public static boolean HideAgreeMent(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.HideAgreeMent();
      }
    });
    return true;
  }

  public static boolean showPopupMovieJNI(final String filename){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.showPopupMovie(filename);
      }
    });
    return true;
  }

  public static boolean stopPopupMovieJNI(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.stopPopupMovie();
      }
    });
    return true;
  }

  /**
   * OpenKeyBoardTextBox takes a field code. These wrappers use 1 nickname, 2 find friend, 3 diary
   * with its starting text, 4 coupon, 5 recommender, 6 guestbook.
   */
  public static boolean OpenKeyBoardGuestBook(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.OpenKeyBoardTextBox(6,null);
      }
    });
    return true;
  }

  public static boolean SendGuestBookMessage(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.SendGuestBook();
      }
    });
    return true;
  }

  public static boolean OpenKeyBoardMyDiary(final String diaryMent){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.OpenKeyBoardTextBox(3,diaryMent);
      }
    });
    return true;
  }
  
  public static boolean OpenKeyBoardNickName(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.OpenKeyBoardTextBox(1, null);
      }
    });
    return true;
  }

  public static boolean OpenKeyBoardFindFriend(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.OpenKeyBoardTextBox(2, null);
      }
    });
    return true;
  }

  public static boolean OpenKeyBoardCoupon(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.OpenKeyBoardTextBox(4, null);
      }
    });
    return true;
  }

  public static boolean OpenKeyBoardRecommender(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.OpenKeyBoardTextBox(5, null);
      }
    });
    return true;
  }  

  public static boolean CloseKeyBoard(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.CloseKeyBoard();
      }
    });
    return true;
  }

  /**
   * Unlike the posting wrappers, this one calls the activity directly on the caller's thread so it
   * can return a value.
   */
  public static int GetTextFieldLength(){
    return _mySingleton._activity.GetTextFieldLength();
  }

  public static boolean closeApplication(){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.closeApplication();
      }
    });
    return true;
  }

  public static boolean linkTnk() {
    return true;
  }

  public static boolean linkAdPOPcornLauncher(String user_id) {
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
      }});

    return true;
  }

  /**
   * Returns the manifest versionName, or null if the package lookup fails.
   */
  public static String getClientVersion() {
    String version = null;
    
    try {
      PackageInfo i = _mySingleton._activity.getPackageManager().getPackageInfo(_mySingleton._activity.getPackageName(), 0);
      version = i.versionName;
    }
    catch(PackageManager.NameNotFoundException e) {
    }

    Log.d(_mySingleton._JNIHspMgr_TAG, "version-----[" + version);

    return version;
  }

  public static String getKakaoPartyId() {
    return C.CLIENT_ID;
  }

  public void fiveRocksPay(String productID, double productPay)
  {
    Log.d("fiveRocks", "productID = " + productID);
    Log.d("fiveRocks", "productPay = " + productPay);
    Log.d("fiveRocks", "fiveRocks orderId = " + _activity.orderId);

    if(productID.equals("breadtw.item.1") || productID.equals("breadtw.item.2") 
        || productID.equals("breadtw.item.3") || productID.equals("breadtw.item.4")
        || productID.equals("breadtw.item.5") ) {
    }
    else if(productID.equals("breadtw.item.6")) {
    }
  }

  public static boolean kakaoSetNickName() {
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.kakaoSetNickName();
      }
    });
    return true;
  }

  public static boolean SendSearchNickname() {
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.SendSearchNickname();
      }
    });
    return true;
  }

  public static boolean SetNicknameWithCheck() {
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.SetNicknameWithCheck();
      }
    });
    return true;
  }

  public static boolean SendCouponNumJNI() {
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.SendCouponNum();
      }
    });
    return true;
  }

  public static boolean SendRecommenderJNI() {
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.SendRecommender();
      }
    });

    return true;
  }

  public static boolean OpenPhotoAlbumJNI() {
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.OpenPhotoAlbum();
      }
    });

    return true;
  }

  public static boolean trackingPayment(final String itemName, final double itemPrice, final int itemNum) {
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        _mySingleton._activity.trackingPayment(itemName, itemPrice, itemNum);
      }
    });

    return true;
  }

  /**
   * Calls the static HHBread.billingGf on the UI thread; the captured parameters are final so the
   * runnable can read them.
   */
  public static boolean billingGf(final String socialId, final String gameCode, final String forServerParam){
    _mySingleton._activity.runOnUiThread(new Runnable(){
      public void run(){
        HHBread.billingGf(socialId, gameCode, forServerParam);
      }
    });

    return true;
  }

  public static void AdbCheckStep(int step) {
  }

  /**
   * Calling any of these before the library that implements them is loaded throws
   * UnsatisfiedLinkError.
   */
  public static native void JNI_setNicknameWithCheck(String nickName);
  public static native void JNI_searchNickName(String nickName);
  public static native void JNI_retNickName(String nickName);
  public static native void JNI_retGuestBookMessage(String message);
  public static native void JNI_retMyDiaryMent(String diaryMent);
  public static native void JNI_init();
  public static native void JNI_movieEnd();
  public static native boolean JNI_retTnkReward(long rewardAmount, String rewardMessage);
  public static native int JNI_getTextFieldLength();
  public static native void JNI_retSendRecommender(String recommender);
  public static native void JNI_retCouponNum(String couponNum);
  public static native void JNI_retSavePhoto(String photoPath);
  /**
   * Delivers a purchase response code, purchase state, time, signature, item ID and order key in
   * one call.
   */
  public static native void JNI_purchaseResult(int _responseCode, String _purchaseState, 
      String _purchaseTime, String _signature, String itemId, String orderKey); 
  public static native void JNI_billingGfAfterCheck();
  public static native void JNI_refreshUI();
}

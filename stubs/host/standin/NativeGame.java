/*
 * Stand-in for the game's native library, which implements JNIHspMgr's JNI_* natives and is not
 * to be had here: a Robolectric shadow, listed in robolectric.properties. Each native that the app
 * calls logs its name and arguments under the tag "NativeGame", so that a run or a test reads what
 * reached the game.
 */
package standin;

import android.util.Log;

import com.telvinex.happyhappybread.JNIHspMgr;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@Implements(JNIHspMgr.class)
public class NativeGame {
  public static final String TAG = "NativeGame";

  private static void reached(String call, Object... args) {
    StringBuilder line = new StringBuilder(call).append('(');
    for (int i = 0; i < args.length; i++) {
      line.append(i == 0 ? "" : ", ").append(args[i]);
    }
    Log.i(TAG, line.append(')').toString());
  }

  /** What reached the game since the test began, one call a line. */
  public static List<String> calls() {
    List<String> calls = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
      calls.add(item.msg);
    }
    return calls;
  }

  @Implementation
  protected static void JNI_init() {
    reached("JNI_init");
  }

  @Implementation
  protected static void JNI_setNicknameWithCheck(String nickName) {
    reached("JNI_setNicknameWithCheck", nickName);
  }

  @Implementation
  protected static void JNI_searchNickName(String nickName) {
    reached("JNI_searchNickName", nickName);
  }

  @Implementation
  protected static void JNI_retNickName(String nickName) {
    reached("JNI_retNickName", nickName);
  }

  @Implementation
  protected static void JNI_retGuestBookMessage(String message) {
    reached("JNI_retGuestBookMessage", message);
  }

  @Implementation
  protected static void JNI_retMyDiaryMent(String diaryMent) {
    reached("JNI_retMyDiaryMent", diaryMent);
  }

  @Implementation
  protected static void JNI_movieEnd() {
    reached("JNI_movieEnd");
  }

  @Implementation
  protected static void JNI_retSendRecommender(String recommender) {
    reached("JNI_retSendRecommender", recommender);
  }

  @Implementation
  protected static void JNI_retCouponNum(String couponNum) {
    reached("JNI_retCouponNum", couponNum);
  }

  @Implementation
  protected static void JNI_retSavePhoto(String photoPath) {
    reached("JNI_retSavePhoto", photoPath);
  }

  @Implementation
  protected static void JNI_purchaseResult(int _responseCode, String _purchaseState,
      String _purchaseTime, String _signature, String itemId, String orderKey) {
    reached("JNI_purchaseResult", _responseCode, _purchaseState, _purchaseTime, _signature, itemId, orderKey);
  }

  @Implementation
  protected static void JNI_billingGfAfterCheck() {
    reached("JNI_billingGfAfterCheck");
  }
}

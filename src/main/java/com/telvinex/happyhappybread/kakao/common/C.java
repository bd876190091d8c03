package com.telvinex.happyhappybread.kakao.common;

/**
 * Kakao settings.
 */
public class C {
  /**
   * Kakao client id. A placeholder: the real id is not in the sources.
   */
  public static final String CLIENT_ID = "00000000000000000";
}

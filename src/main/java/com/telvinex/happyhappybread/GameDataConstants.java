/*
 * Compile-time constants: an integer code for an ID provider, a Base64 public key for Google Play
 * split across concatenated literals, and a configuration string.
 */
package com.telvinex.happyhappybread;

public class GameDataConstants {
  /*
   * id provider
   * 1: hangame
   */
  public static final int  HANGAME_ID_PROVIDER = 1;

  /*
   * Google Play public key
   */
  public static final String BASE64_PUBLIC_KEY =
          "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvritaGR9MtPR9FMtshRSQOpZ"
          + "Wh8UWsE3uZBPoMZ/y37LlW+twMb+7PdgQaMfZwPz1sxn7V1LbhVePvwkHFlzMt8mlYPJU"
          + "kZjcoDNqiPofjfibYqYEm3dbPfS8QasMmvqsrAmzwrkbEeJYTtumwY92eGP/9ymjR1clj"
          + "YoWvXKWA36PDyXRmuQa8LuJCtXu0m05f/VQ0uFRxDK738Je6i9rU3Utek/2679+mJkgQ3"
          + "oeqY8aCWfxLEeVtlW6KG5UT/f2+MUVelhKhJmdQLtI9wZfzA5OR/ObdneJWnT9imxx4yj"
          + "bZjKi/EWg6jhospYryyo/9T/3FEw5YdCcQTV5me9/wIDAQAB";

  public static final String CONFIGINFO = "google";
}

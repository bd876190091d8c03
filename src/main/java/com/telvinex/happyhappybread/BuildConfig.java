package com.telvinex.happyhappybread;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.talrinia.androidemotion;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.bm.pleaseservice;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.cloud.share;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

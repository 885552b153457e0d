package com.lannerex.pancake.android;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}

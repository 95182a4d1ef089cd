package com.telroro.chinesepoker.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

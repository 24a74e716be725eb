package com.norvotix.fscoreboard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

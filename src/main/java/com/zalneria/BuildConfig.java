package com.zalneria;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

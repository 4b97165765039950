package com.daldavel.ninjarun;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

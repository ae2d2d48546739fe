package com.torrono.withhug;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

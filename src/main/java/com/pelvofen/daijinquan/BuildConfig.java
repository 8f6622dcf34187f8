package com.pelvofen.daijinquan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

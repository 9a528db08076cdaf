package com.teltalio.drop.cops;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.galbelix.mapsv2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

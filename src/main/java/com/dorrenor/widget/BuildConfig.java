package com.dorrenor.widget;

/**
 * Build constants fixed at compile time; DEBUG matches the release BUILD_TYPE.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_SUFFIX = "";
    public static final String APPLICATION_ID = "com.dorrenor.widget";
    public static final String BUILD_TYPE = "release";
    @Deprecated
    public static final String LEGACY_APPLICATION_ID = "com.dorrenor.widget";

    public static final boolean DEBUG = Boolean.parseBoolean("false");
}

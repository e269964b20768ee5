package com.dorrenor.ordermodule;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrenor.ordermodule";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10900;
  public static final String VERSION_NAME = "1.9.0";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.dorrenor.ordermodule";
}

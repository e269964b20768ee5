package com.torsavio.module.login;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.torsavio.module.login";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10900;
  public static final String VERSION_NAME = "1.9.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.torsavio.module.login";
}

package com.dorrenor.module.personmodule;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.dorrenor.module.personmodule";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.dorrenor.module.personmodule";
  public static final int VERSION_CODE = 10900;
  public static final String VERSION_NAME = "1.9.0";
}

package com.torsavio.safetyguard;

/**
 * 类 BuildConfig 配置类
 */

public final class BuildConfig {

	/**
	 * VERSION_CODE 10900 matches the version name 1.9.0 as major*10000 + minor*100 + patch.
	 */
	public static final String VERSION_NAME = "1.9.0";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 10900;
	public static final boolean DEBUG = false;
	public static final String PACKAGE_NAME = "com.torsavio.safetyguard";
	@Deprecated
	public static final String LIBRARY_PACKAGE_NAME = "com.torsavio.safetyguard";
	public static final String BUILD_TYPE = "release";

}

package com.bellevik.pete.amc;

/** <p>Build configuration. This class keeps track of build parameters such
 * as the package name for the application, a version code, and whether or not to build in debug mode.</p>
 */

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.bellevik.pete.amc";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 95;
	public static final String VERSION_NAME = "1.95";
}

package com.sysanor.zupu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sysanor.zupu";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "1.2.5";
  public static final String UTSVersion = "37334237423337";
  public static final String OAK = "YOUR_APP_KEY";
}

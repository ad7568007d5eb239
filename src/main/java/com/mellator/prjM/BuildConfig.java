package com.mellator.prjM;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
  public final static String APPLICATION_ID = "com.mellator.projectM";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "pro";
  public final static int VERSION_CODE = 83;
  public final static String VERSION_NAME = "7.6";
}

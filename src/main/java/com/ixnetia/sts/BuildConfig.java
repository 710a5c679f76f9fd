package com.ixnetia.sts;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.ixnetia.sts";
  @Deprecated
  public static final String APPLICATION_ID = "com.ixnetia.sts";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "2.7.9";

  // Custom Fields
  public static final boolean LOG_D = true;
  public static final boolean LOG_I = true;
  public static final boolean LOG_W = true;
  public static final boolean LOG_E = true;
}

package com.cyvibex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvibex.smartcity.urnieta";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "urnieta";
  public static final int VERSION_CODE = 1207;
  public static final String VERSION_NAME = "1.5.0-1207";
}

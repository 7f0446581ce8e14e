package com.valdano.cnsayin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valdano.cnsayin.us";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "us";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.22";
  public static final String API_PATH = "https://app-api.example";
}

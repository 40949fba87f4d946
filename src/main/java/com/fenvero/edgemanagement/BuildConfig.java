package com.fenvero.edgemanagement;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvero.edgemanagement";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 65553;
  public static final String VERSION_NAME = "1.0.11";
  public static final String REGISTER_URL = "https://cloud.example/api/v1/device/register";
  public static final String TOKEN_URL = "https://cloud.example/oauth/token";
  public static final String TEMP_ANDROID_ID = "temp_android_id_placeholder";
  public static final int LOG_LEVEL = 6;
  public static final String APPUPDATE_FOLDER = "AndroidEdge/EdgeService/release/";
}

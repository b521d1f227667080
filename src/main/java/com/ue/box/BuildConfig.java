package com.ue.box;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final boolean isDebug = false;
  public static final String APPLICATION_ID = "com.example.box.region_office";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "region_office";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.04";
  public static final String AK = "REPLACE_WITH_KEY";
  public static final String IV = "RandomInitVector";
}

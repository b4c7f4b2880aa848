package com.almefen.gps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.almefen.gps.driving.directions.gps.navigation.maps.location";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 66;

  public static final String VERSION_NAME = "3.4.6";
}

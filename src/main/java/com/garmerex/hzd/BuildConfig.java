package com.garmerex.hzd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garmerex.rca.hzd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "liveAlertLiveStorm";
  public static final int VERSION_CODE = 3282;
  public static final String VERSION_NAME = "1.9.0";
  public static final String FLAVOR_alert = "liveAlert";
  public static final String FLAVOR_storm = "liveStorm";
  public static final String ALERT_API_URL = "https://alerts.api.example/";
  public static final String ALERT_API_VERSION = "v1.1";
  public static final String STORM_API_BASE = "https://storm.api.example";
  public static final String STORM_API_URL = "https://storm.api.example/v1.3";
  public static final String STORM_API_VERSION = "v1.3";
  public static final String STORM_APP_ID = "YOUR_STORM_APP_ID";
  public static final String STORM_APP_NAME = "EXAMPLE_STORM-1-3";
  public static final String STORM_ORG_ID = "YOUR_STORM_ORG_ID";
  public static final String STORM_ORG_NAME = "EXAMPLE_STORM";
}

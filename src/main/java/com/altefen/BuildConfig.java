package com.altefen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.altefen.trustfund.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "trustfund";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "3.0";
  public static final boolean forceUpdate = true;
  public static final String APP_MODE = "Client";
}

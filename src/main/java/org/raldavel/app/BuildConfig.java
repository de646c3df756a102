package org.raldavel.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "org.raldavel.app";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.4";
  public static final int VERSION_CODE = 104;
  public static final String BASEURL = "https://app.sample-host.example";
  public static final String BASE_API = "https://api.sample-host.example";
}

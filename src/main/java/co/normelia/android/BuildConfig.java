package co.normelia.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.normelia.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 2020053101;
  public static final String VERSION_NAME = "2.0.10";
  public static final String API = "https://api.doorapp.example";
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
}

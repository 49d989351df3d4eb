package de.alvotor.locationsaver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.alvotor.locationsaver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleAndMapbox";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "2.1.2";
}

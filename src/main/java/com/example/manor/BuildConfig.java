package com.example.manor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.manor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "manor";
  public static final int VERSION_CODE = 2000;
  public static final String VERSION_NAME = "2.0";
}

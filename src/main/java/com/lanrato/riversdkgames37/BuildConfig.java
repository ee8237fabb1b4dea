package com.lanrato.riversdkgames37;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrato.riversdkgames37";
  public static final String BUILD_TYPE = "release";
}

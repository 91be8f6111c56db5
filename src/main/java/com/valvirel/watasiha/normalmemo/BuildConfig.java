package com.valvirel.watasiha.normalmemo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valvirel.watasiha.normalmemo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "55.0";
  public static final int VERSION_CODE = 55;
}

package com.bellebex.gamebox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;

  public static final String APPLICATION_ID = "agentb095c8.com.yqwb.gamebox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "agent";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.1.5";
}

package org.priribex.melodeon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "org.priribex.melodeon";
  public final static String BUILD_TYPE = "release";
  public final static int VERSION_CODE = 119;
  public final static String VERSION_NAME = "1.19";
  // Fields from default config.
  public final static long BUILT = 1706522391681L;
}

package com.example.application.photo.blender;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.Photo.Blender.Editor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comPhotoBlenderEditor";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "6.0.6";
}

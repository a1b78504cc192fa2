package com.zalvator.game;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.zalvator.game";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "site";
    public static final int VERSION_CODE = 127;
    public static final String VERSION_NAME = "1.9.65";
    public static final String AUTH_URL = "https://203.0.113.10:8443";
    public static final String AUTH_PIN = "sha256/IjjdKgoOVgHlQeBOGDAqFWfDvLsnlzDhc8lXAlV3yug=";
    public static final boolean PLAY_BUILD = false;
    public static final String PACK_FILE = "pack.apk";
    public static final String PACK_VERSION_FILE = "pack-version.json";
    public static final String TESTLAB_KEY = "";
}

package ru.solravik.fixtool;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ru.solravik.fixtool";
    public static final String VERSION_NAME = "0.2.22";
    public static final int VERSION_CODE = 25;
    public static final String BUILD_TYPE = "release";
}

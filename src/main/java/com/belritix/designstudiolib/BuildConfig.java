package com.belritix.designstudiolib;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belritix.tablet.android.lifedomusdesignstudio";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "belritix";
    public static final int VERSION_CODE = 106;
    public static final String VERSION_NAME = "2.2.6";
}

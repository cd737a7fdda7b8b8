package com.belritix.designstudiolib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission names start with the application id so they stay unique to this application.
     */
    public static final class permission {
        /**
         * Permission to receive remote notifications from Google Play Services
         */
        public static final String C2D_MESSAGE = "com.belritix.tablet.android.lifedomusdesignstudio.permission.C2D_MESSAGE";
        public static final String READ_CONFIGURATION = "com.belritix.tablet.android.lifedomusdesignstudio.app.READ_CONFIGURATION";
    }
}

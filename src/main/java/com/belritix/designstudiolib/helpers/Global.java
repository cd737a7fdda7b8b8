package com.belritix.designstudiolib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks on the device's installed applications.
 */
public class Global {

    /**
     * True when at least one activity answers the given intent action.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        Intent intent = new Intent(action);
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}

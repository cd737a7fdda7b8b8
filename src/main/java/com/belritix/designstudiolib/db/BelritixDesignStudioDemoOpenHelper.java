/*
 * Keeps one process-wide SQLite helper for a demo database file, dbDEMO.sqlite, kept in the app's
 * private "DEMO" directory, with the app's versionCode as its schema version. Callers get it only
 * through getInstance, and because onCreate and onUpgrade are empty, opening the database creates
 * or changes no tables.
 */
package com.belritix.designstudiolib.db;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BelritixDesignStudioDemoOpenHelper extends SQLiteOpenHelper {

    private static BelritixDesignStudioDemoOpenHelper databaseHelper = null;

    private BelritixDesignStudioDemoOpenHelper(Application application) throws PackageManager.NameNotFoundException {
        super(application, application.getDir("DEMO", Context.MODE_PRIVATE).getAbsolutePath() + "/dbDEMO.sqlite", null, application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode);
    }

    //semaphore to be sure to create only one database
    public static synchronized BelritixDesignStudioDemoOpenHelper getInstance(Context context) {

        if (databaseHelper == null) {
            try {
                // The application context is passed in, so the singleton never holds a caller's
                // Activity. If the package lookup fails, the exception is swallowed, getInstance
                // returns null and the next call tries again.
                databaseHelper = new BelritixDesignStudioDemoOpenHelper((Application) context.getApplicationContext());
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}

/*
 * Owns the single process-wide helper for the main database, belritixDesignStudio.db, whose schema
 * version is the app's versionCode, so a higher versionCode makes SQLiteOpenHelper call onUpgrade.
 * onCreate builds the Box and CredentialBox tables from the SQL strings in the two DAL classes,
 * and onUpgrade applies their ALTER and UPDATE strings according to the old version. The
 * data-access classes reach the database through getInstance.
 */
package com.belritix.designstudiolib.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belritix.designstudiolib.db.dao.CredentialBoxDAL;
import com.belritix.designstudiolib.db.dao.FavoriteBoxDAL;

public class BelritixDesignStudioOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "belritixDesignStudio.db";
    private static final String FOREIGN_KEY_ON = "PRAGMA foreign_keys=ON;";
    private static BelritixDesignStudioOpenHelper databaseHelper = null;

    private BelritixDesignStudioOpenHelper(Context context) throws PackageManager.NameNotFoundException {
        super(context, DATABASE_NAME, null, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    }

    //semaphore to be sure to create only one database
    public static synchronized BelritixDesignStudioOpenHelper getInstance(Context context) {
        if (databaseHelper == null) {

            try {
                // Storing the application context keeps the singleton from holding an Activity. If
                // the version lookup throws, null is returned and a later call retries.
                databaseHelper = new BelritixDesignStudioOpenHelper(context.getApplicationContext());
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return databaseHelper;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.isReadOnly();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //execute create query only if objects doesn't exist in database !!
        db.beginTransaction();
        // Both tables are created in one transaction: if either statement throws,
        // setTransactionSuccessful is skipped, endTransaction rolls both back, and the exception
        // is only printed.
        try {
            db.execSQL(FavoriteBoxDAL.QUERY_CREATE_TABLE);
            db.execSQL(CredentialBoxDAL.QUERY_CREATE_TABLE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // The blocks are cumulative by old version. From 4 or below all six statements run,
            // from 5 to 10 only statements 5 and 6 run, and from 11 up none run. Unlike in
            // onCreate, an exception here propagates after the finally block rolls the transaction
            // back.
            if (oldVersion <= 4) {
                db.execSQL(FavoriteBoxDAL.QUERY_UPDATE_TABLE_1);
                db.execSQL(FavoriteBoxDAL.QUERY_UPDATE_TABLE_2);
                db.execSQL(FavoriteBoxDAL.QUERY_UPDATE_TABLE_3);
                db.execSQL(FavoriteBoxDAL.QUERY_UPDATE_TABLE_4);
            }
            if (oldVersion <= 10) {
                db.execSQL(FavoriteBoxDAL.QUERY_UPDATE_TABLE_5);
                db.execSQL(FavoriteBoxDAL.QUERY_UPDATE_TABLE_6);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

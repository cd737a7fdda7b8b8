/*
 * Base for demo-database access classes: it stores a Context and hands out the demo singleton's
 * writable database, while closeDB leaves that shared connection open.
 */
package com.belritix.designstudiolib.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.BelritixDesignStudioDemoOpenHelper;

public abstract class BaseDemoDBDAL {

    protected Context context;

    public BaseDemoDBDAL(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getOpenedDB() {
        return BelritixDesignStudioDemoOpenHelper.getInstance(context).getWritableDatabase();
    }

    public void closeDB() {
        // Do nothing
    }

}

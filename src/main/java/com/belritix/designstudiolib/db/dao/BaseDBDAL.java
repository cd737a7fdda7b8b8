/*
 * Gives data-access subclasses a stored Context and a writable handle on the shared main database,
 * fetched from the singleton helper on every call.
 */
package com.belritix.designstudiolib.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.BelritixDesignStudioOpenHelper;

public abstract class BaseDBDAL {

    protected Context context;

    public BaseDBDAL(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getWritableDatabase() {
        return BelritixDesignStudioOpenHelper.getInstance(context).getWritableDatabase();
    }

}

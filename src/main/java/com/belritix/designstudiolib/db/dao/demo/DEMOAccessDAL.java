/*
 * Names the demo access table and its columns and passes the context to the demo database base
 * class; no query is defined, and every name is private.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

public class DEMOAccessDAL extends BaseDemoDBDAL {

    private static final String COLUMN_ACCESS_LOCALDTYP = "LocalDtyp";
    private static final String COLUMN_ACCESS_REMOTEDTYP = "RemoteDtyp";
    private static final String COLUMN_ACCESS_OBJECTKEY = "ObjectKey";
    private static final String COLUMN_ACCESS_USERKEY = "UserKey";
    private static final String COLUMN_ACCESS_ID = "Id";

    private static final String TABLE_NAME = "DEMOAccess";

    public DEMOAccessDAL(Context context) {
        super(context);
    }

}

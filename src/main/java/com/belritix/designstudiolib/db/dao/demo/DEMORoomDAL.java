/*
 * Names the demo room table and its columns and passes the context to the base class; it adds no
 * query or update methods, so its public table and key constants are all it exposes beyond what
 * the base class provides.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

public class DEMORoomDAL extends BaseDemoDBDAL {

    public static final String TABLE_NAME = "DEMORoom";
    public static final String COLUMN_ROOM_KEY = "Key";
    private static final String COLUMN_ROOM_LABEL = "Label";
    private static final String COLUMN_ROOM_ORDERVIEW = "Orderview";
    private static final String COLUMN_ROOM_SITEKEY = "SiteKey";
    private static final String COLUMN_ROOM_PICTUREKEY = "PictureKey";

    public DEMORoomDAL(Context context) {
        super(context);
    }

}

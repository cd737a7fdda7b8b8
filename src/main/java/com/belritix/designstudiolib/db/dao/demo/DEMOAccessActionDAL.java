/*
 * Holds the table and column names of the demo access-action table and a constructor that hands
 * the context to the shared demo database base class; it runs no queries itself.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

public class DEMOAccessActionDAL extends BaseDemoDBDAL {

    private static final String COLUMN_ACESSACTION_ACTIONCLSD = "ActionClsid";
    private static final String COLUMN_ACESSACTION_DECIVEKEY = "DeviceKey";
    private static final String COLUMN_ACESSACTION_LOCALDTYP = "LocalDtyp";
    private static final String COLUMN_ACESSACTION_REMOTEDTYP = "RemoteDtyp";
    private static final String COLUMN_ACESSACTION_PROPCLSD = "PropClsid";
    private static final String COLUMN_ACESSACTION_USERKEY = "UserKey";
    /**
     * The only column name in this class that is public, so other classes can use it when they
     * address rows by identifier.
     */
    public static final String COLUMN_ACESSACTION_ID = "Id";

    public static final String TABLE_NAME = "DEMOAccessAction";

    public DEMOAccessActionDAL(Context context) {
        super(context);
    }
}

/*
 * Defines the demo alert table's name and columns and forwards the context to the demo base class;
 * only the table name and alert key column are public, and no queries are run here.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

public class DEMOAlertDAL extends BaseDemoDBDAL {

    private static final String COLUMN_ALERT_SITEKEY = "SiteKey";
    public static final String COLUMN_ALERT_ALERTKEY = "AlertKey";
    private static final String COLUMN_ALERT_LABEL = "Label";
    private static final String COLUMN_ALERT_MESSAGE = "Message";

    public static final String TABLE_NAME = "DEMOAlert";

    public DEMOAlertDAL(Context context) {
        super(context);
    }

}

/*
 * Loads alert log entries from the demo table into AlertLog objects, either all rows or only those
 * of one type. Both methods read the same column positions, convert the stored date text with the
 * date helper and turn the stored type text back into the enum.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.AlertLog;

import helpers.DateHelper;

import java.util.ArrayList;
import java.util.Date;

public class DEMOAlertLogDAL extends BaseDemoDBDAL {

    private static final String COLUMN_ALERTLOG_SITEKEY = "SiteKey";
    public static final String COLUMN_ALERTLOG_KEY = "Key";
    private static final String COLUMN_ALERTLOG_LABEL = "Label";
    private static final String COLUMN_ALERTLOG_MESSAGE = "Message";
    private static final String COLUMN_ALERTLOG_DATE = "Date";
    private static final String COLUMN_ALERTLOG_TYPE = "Type";
    private static final String COLUMN_ALERTLOG_DEVCCLSID = "DevcClsid";
    private static final String COLUMN_ALERTLOG_DEVICELABEL = "DeviceLabel";
    private static final String COLUMN_ALERTLOG_ROOMLABEL = "RoomLabel";

    public static final String TABLE_NAME = "DEMOAlertLog";

    public DEMOAlertLogDAL(Context context) {
        super(context);
    }

    public ArrayList<AlertLog> getAll(){
        Cursor cursor = getOpenedDB().query(TABLE_NAME,null,null,null,null,null,null);

        ArrayList<AlertLog> alertlog = new ArrayList<>();

        while(cursor.moveToNext())
        {
            AlertLog log = new AlertLog();
            // Columns are read by position: 0 key, 1 date text, 4 message, 7 type, 8 label; the
            // others are skipped, so the table's column order must stay as it is.
            log.setLogKey(cursor.getInt(0));

            Date date = DateHelper.stringToDate(cursor.getString(1));
            log.setDate(date);

            log.setMessage(cursor.getString(4));
            // valueOf needs the stored text to be an exact constant name; any other text makes it
            // throw IllegalArgumentException.
            log.setType(AlertLog.AlertLogType.valueOf(cursor.getString(7)));
            log.setLabel(cursor.getString(8));

            alertlog.add(log);
        }
        cursor.close();

        return alertlog;
    }

    public ArrayList<AlertLog> getByType(AlertLog.AlertLogType type){
        String where = COLUMN_ALERTLOG_TYPE +"=?";

        // The type column is compared with type.toString(), so a row matches only when its stored
        // text equals that string for the given constant.
        Cursor cursor = getOpenedDB().query(TABLE_NAME,null,where ,new String[]{type.toString()},null, null, null);

        ArrayList<AlertLog> alertlog = new ArrayList<>();

        while(cursor.moveToNext())
        {
            AlertLog log = new AlertLog();
            log.setLogKey(cursor.getInt(0));

            Date date = DateHelper.stringToDate(cursor.getString(1));
            log.setDate(date);

            log.setMessage(cursor.getString(4));
            log.setType(AlertLog.AlertLogType.valueOf(cursor.getString(7)));
            log.setLabel(cursor.getString(8));

            alertlog.add(log);
        }
        cursor.close();

        return alertlog;
    }

}

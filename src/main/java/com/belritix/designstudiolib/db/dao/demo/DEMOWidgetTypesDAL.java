/*
 * Reads the demo DEMOWidgetType catalogue and splits it into two lists by the integer in column 4:
 * rows where it is 1 go to getAllWidgetDefault, and rows where it is 0 go to getAllWidget. Both
 * methods scan the whole table and filter in Java rather than in SQL. They decode column 1 from a
 * JSON string array with Gson into a mutable list, then fill the remaining fields by column index.
 * A row whose column 4 holds any other value is returned by neither method.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.WidgetType;

import java.util.ArrayList;
import java.util.Arrays;

public class DEMOWidgetTypesDAL extends BaseDemoDBDAL {
    private static final String COLUMN_WIDGETTYPE_CATGCLSID = "CatgClsid";
    private static final String COLUMN_WIDGETTYPE_DEFAULT = "IsDefault";
    private static final String COLUMN_WIDGETTYPE_DEFTDEVCCLSID = "DeftDevcClsid";
    private static final String COLUMN_WIDGETTYPE_DEVCCLSID = "DevcClsid";
    public static final String COLUMN_WIDGETTYPE_ID = "Id";
    private static final String COLUMN_WIDGETTYPE_LABEL = "Label";
    private static final String COLUMN_WIDGETTYPE_ORDERVIEW = "OrderView";
    private static final String COLUMN_WIDGETTYPE_PARAMETERS = "Parameters";
    private static final String COLUMN_WIDGETTYPE_PICTUREKEY = "PictureKey";
    private static final String COLUMN_WIDGETTYPE_WIDGETCLSID = "WidgetClsid";
    public final static String TABLE_NAME = "DEMOWidgetType";

    public DEMOWidgetTypesDAL(Context context) {
        super(context);
    }

    /**
     * Returns the widget types whose column 4 equals 1. Columns 0 and 2 are not read.
     */
    public ArrayList<WidgetType> getAllWidgetDefault(){
        SQLiteDatabase db = this.getOpenedDB();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        // The capacity is the row count of the whole table, because the filtering happens later in
        // the loop.
        ArrayList<WidgetType> widgetTypes = new ArrayList<>(cursor.getCount());
        Gson gson = new Gson();
        while (cursor.moveToNext())
        {
            // Index 4 is compared to 1 here and to 0 in getAllWidget, so this column decides which
            // of the two lists a row appears in.
            if(cursor.getInt(4) == 1) {
                WidgetType widgetType = new WidgetType();
                // Column 1 must hold a JSON string array. For example, ["a","b"] becomes a
                // two-element ArrayList. Gson returns null for a null column, and wrapping that
                // null in a list then throws.
                widgetType.setDefaultDeviceCLSID(new ArrayList<>(Arrays.asList(gson.fromJson(cursor.getString(1),String[].class))));
                widgetType.setOrderView(cursor.getInt(3));
                // The resume is always set to an empty string, because no column feeds it.
                widgetType.setResume("");
                widgetType.setPictureKey(cursor.getString(5));
                widgetType.setLabel(cursor.getString(6));
                widgetType.setWidgetCLSID(cursor.getString(7));
                widgetType.setParameters(cursor.getString(8));
                widgetType.setCategoryCLSID(cursor.getString(9));
                widgetTypes.add(widgetType);
            }
        }
        cursor.close();

        return (widgetTypes);
    }

    /**
     * Returns the widget types whose column 4 equals 0, mapped exactly like getAllWidgetDefault.
     */
    public ArrayList<WidgetType> getAllWidget(){
        SQLiteDatabase db = this.getOpenedDB();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        // The count is boxed here and unboxed again when it is passed as the list capacity.
        Integer size = cursor.getCount();
        ArrayList<WidgetType> widgetTypes = new ArrayList<>(size);
        Gson gson = new Gson();
        while (cursor.moveToNext())
        {
            // Only rows holding 0 pass, so a value such as 2 is left out of both lists.
            if(cursor.getInt(4) == 0) {
                WidgetType widgetType = new WidgetType();
                widgetType.setDefaultDeviceCLSID(new ArrayList<>(Arrays.asList(gson.fromJson(cursor.getString(1),String[].class))));
                widgetType.setOrderView(cursor.getInt(3));
                widgetType.setResume("");
                widgetType.setPictureKey(cursor.getString(5));
                widgetType.setLabel(cursor.getString(6));
                widgetType.setWidgetCLSID(cursor.getString(7));
                widgetType.setParameters(cursor.getString(8));
                widgetType.setCategoryCLSID(cursor.getString(9));
                widgetTypes.add(widgetType);
            }
        }
        cursor.close();

        return (widgetTypes);
    }
}

/*
 * Reads rows of the demo DEMOWidgetOutput table into WidgetOutput objects. It can return the whole
 * table, or only the outputs of one widget on one page. Each method selects all columns from the
 * database returned by getOpenedDB, maps them by index in a fixed order and closes the cursor
 * before returning the list.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.WidgetOutput;

import java.util.ArrayList;

public class DEMOWidgetOutputsDAL extends BaseDemoDBDAL {
    private static final String COLUMN_WIDGETOUTPUT_ACTIONKEY = "ActionKey";
    private static final String COLUMN_WIDGETOUTPUT_DELAY = "Delay";
    private static final String COLUMN_WIDGETOUTPUT_NAME = "Name";
    /**
     * Public so that other classes can name the output key column of DEMOWidgetOutput.
     */
    public final static String COLUMN_WIDGETOUTPUT_OUTPUTKEY = "OutputKey";
    private static final String COLUMN_WIDGETOUTPUT_PAGEKEY = "PageKey";
    private static final String COLUMN_WIDGETOUTPUT_PROJETKEY = "ProjectKey";
    private static final String COLUMN_WIDGETOUTPUT_SITEKEY = "SiteKey";
    private static final String COLUMN_WIDGETOUTPUT_WIDGETKEY = "WidgetKey";
    public final static String TABLE_NAME = "DEMOWidgetOutput";

    public DEMOWidgetOutputsDAL(Context context) {
        super(context);
    }

    /**
     * Returns every output row, unsorted and in the order SQLite yields them. An empty table gives
     * an empty list.
     */
    public ArrayList<WidgetOutput> getAll(){
        SQLiteDatabase db = this.getOpenedDB();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        ArrayList<WidgetOutput> widgetoutput = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext())
        {
            WidgetOutput wimget_output = new WidgetOutput();
            // The mapping depends on the table's column order: output key, action key, name, site
            // key, delay (read as an int), project key, page key, widget key. Adding or moving a
            // column shifts these indices.
            wimget_output.setOutputKey(cursor.getString(0));
            wimget_output.setActionKey(cursor.getString(1));
            wimget_output.setName(cursor.getString(2));
            wimget_output.setSiteKey(cursor.getString(3));
            wimget_output.setDelay(cursor.getInt(4));
            wimget_output.setProjectKey(cursor.getString(5));
            wimget_output.setPageKey(cursor.getString(6));
            wimget_output.setWidgetKey(cursor.getString(7));
            widgetoutput.add(wimget_output);
        }
        cursor.close();

        return (widgetoutput);
    }

    /**
     * Returns the outputs whose WidgetKey and PageKey equal the two arguments. The rows are copied
     * with the same positional mapping as getAll.
     */
    public ArrayList<WidgetOutput> getByWidgetKeyAndPageKey(String widgetKey, String pageKey){
        SQLiteDatabase db = this.getOpenedDB();
        // The selection names the columns literally. The arguments fill the two placeholders in
        // order, first widgetKey and then pageKey.
        Cursor cursor = db.query(TABLE_NAME, null, "WidgetKey =? AND PageKey =?", new String[]{widgetKey, pageKey}, null, null, null);
        ArrayList<WidgetOutput> widgets = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext())
        {
            WidgetOutput wimget_output = new WidgetOutput();
            wimget_output.setOutputKey(cursor.getString(0));
            wimget_output.setActionKey(cursor.getString(1));
            wimget_output.setName(cursor.getString(2));
            wimget_output.setSiteKey(cursor.getString(3));
            wimget_output.setDelay(cursor.getInt(4));
            wimget_output.setProjectKey(cursor.getString(5));
            wimget_output.setPageKey(cursor.getString(6));
            wimget_output.setWidgetKey(cursor.getString(7));
            widgets.add(wimget_output);
        }
        cursor.close();

        return (widgets);
    }
}

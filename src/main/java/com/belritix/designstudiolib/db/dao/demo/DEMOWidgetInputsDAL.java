/*
 * Reads rows of the demo DEMOWidgetInput table into WidgetInput objects. It can return the whole
 * table, or only the inputs belonging to one widget on one page. Both methods query every column
 * from the database returned by getOpenedDB and copy the columns by position, then close the
 * cursor. Only the filtered lookup sets a target type on its results.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.WidgetInput;

import java.util.ArrayList;

import model.action.ActionTargetTypeEnum;

public class DEMOWidgetInputsDAL extends BaseDemoDBDAL {
    private static final String COLUMN_WIDGETINPUT_DEVCCLSID = "DevcClsid";
    private static final String COLUMN_WIDGETINPUT_DEVICEKEY = "DeviceKey";
    private static final String COLUMN_WIDGETINPUT_DEVICELABEL = "DeviceLabel";
    /**
     * Public so that other classes can name the input key column of DEMOWidgetInput.
     */
    public final static String COLUMN_WIDGETINPUT_INPUTKEY = "InputKey";
    private static final String COLUMN_WIDGETINPUT_NAME = "Name";
    private static final String COLUMN_WIDGETINPUT_PAGEKEY = "PageKey";
    private static final String COLUMN_WIDGETINPUT_PROJECTKEY = "ProjectKey";
    private static final String COLUMN_WIDGETINPUT_PROPNUMR = "PropNumr";
    private static final String COLUMN_WIDGETINPUT_SITEKEY = "SiteKey";
    private static final String COLUMN_WIDGETINPUT_STATECLSID = "StateClsid";
    private static final String COLUMN_WIDGETINPUT_STATELABEL = "StateLabel";
    private static final String COLUMN_WIDGETINPUT_WIDGETKEY = "WidgetKey";
    public final static String TABLE_NAME = "DEMOWidgetInput";

    public DEMOWidgetInputsDAL(Context context) {
        super(context);
    }

    /**
     * Returns every input row in the order SQLite yields them, because no ORDER BY is given. The
     * target type is left as WidgetInput's default here.
     */
    public ArrayList<WidgetInput> getAll(){
        SQLiteDatabase db = this.getOpenedDB();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        ArrayList<WidgetInput> widget_inputs = new ArrayList<WidgetInput>(cursor.getCount());

        while (cursor.moveToNext())
        {
            WidgetInput widget_input = new WidgetInput();
            // The columns are read by index, so the table order must be: input key, property
            // number, device clsid, target key, target label, name, state label, state clsid, site
            // key, project key, widget key, page key. Index 3 goes to the target key and index 4
            // to the target label.
            widget_input.setInputKey(cursor.getString(0));
            widget_input.setPropertyNumber(cursor.getInt(1));
            widget_input.setDeviceCLSID(cursor.getString(2));
            widget_input.setTargetKey(cursor.getString(3));
            widget_input.setTargetLabel(cursor.getString(4));
            widget_input.setName(cursor.getString(5));
            widget_input.setStateLabel(cursor.getString(6));
            widget_input.setStateCLSID(cursor.getString(7));
            widget_input.setSiteKey(cursor.getString(8));
            widget_input.setProjectKey(cursor.getString(9));
            widget_input.setWidgetKey(cursor.getString(10));
            widget_input.setPageKey(cursor.getString(11));
            widget_inputs.add(widget_input);
        }
        cursor.close();

        return (widget_inputs);
    }

    /**
     * Returns the inputs whose WidgetKey and PageKey both equal the given values. It gives an
     * empty list when none match.
     */
    public ArrayList<WidgetInput> getByWidgetKeyAndPageKey(String widgetKey, String pageKey){
        SQLiteDatabase db = this.getOpenedDB();
        // The column names are written literally in the selection and match the WidgetKey and
        // PageKey constants. The two arguments bind to the placeholders in that order.
        Cursor cursor = db.query(TABLE_NAME, null, "WidgetKey =? AND PageKey =?", new String[]{widgetKey, pageKey}, null, null, null);

        ArrayList<WidgetInput> widget_inputs = new ArrayList<WidgetInput>(cursor.getCount());

        while (cursor.moveToNext())
        {
            WidgetInput widget_input = new WidgetInput();
            widget_input.setInputKey(cursor.getString(0));
            widget_input.setPropertyNumber(cursor.getInt(1));
            widget_input.setDeviceCLSID(cursor.getString(2));
            widget_input.setTargetKey(cursor.getString(3));
            widget_input.setTargetLabel(cursor.getString(4));
            widget_input.setName(cursor.getString(5));
            widget_input.setStateLabel(cursor.getString(6));
            widget_input.setStateCLSID(cursor.getString(7));
            widget_input.setSiteKey(cursor.getString(8));
            widget_input.setProjectKey(cursor.getString(9));
            widget_input.setWidgetKey(cursor.getString(10));
            widget_input.setPageKey(cursor.getString(11));
            // Every row returned by this lookup is marked as targeting a device, whatever the row
            // holds.
            widget_input.setTargetType(ActionTargetTypeEnum.DEVICE);
            widget_inputs.add(widget_input);
        }
        cursor.close();
        return widget_inputs;
    }

}

/*
 * Reads and writes feedback values stored in the demo DEMOFeedback table. Lookups join
 * DEMOFeedback with DEMOState on device key and state class id, so each ValueDescriptor gets the
 * state's type along with the stored value and unit. Boolean states are turned from a stored 1/0
 * into "true"/"false" on read, and update turns "true"/"false" back into "1"/"0", so values
 * round-trip as strings.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

import java.util.ArrayList;

import model.state.ValueDescriptor;

public class DEMOFeedbackDAL extends BaseDemoDBDAL {

    private static final String TABLE_NAME = "DEMOFeedback";
    private static final String COLUMN_FEEDBACK_ID = "Id";
    private static final String COLUMN_FEEDBACK_DEVICEKEY = "DeviceKey";
    private static final String COLUMN_FEEDBACK_STATECLSID = "StateClsid";
    private static final String COLUMN_FEEDBACK_PROPNUMR = "PropNumr";
    private static final String COLUMN_FEEDBACK_VALEUR = "Valeur";
    private static final String COLUMN_FEEDBACK_UNITLABEL = "UnitLabel";
    private static final String COLUMN_FEEDBACK_DPTCLSIDINDC = "DptClsidIndc";
    private static final String COLUMN_FEEDBACK_FORMATCLSIDINDC = "FormatClsidIndc";
    private static final String COLUMN_FEEDBACK_VALRRMAX = "ValrRmax";
    private static final String COLUMN_FEEDBACK_VALRRMIN = "ValrRmin";

    public DEMOFeedbackDAL(Context c){
        super(c);
    }

    /**
     * Reads every row by position without the join, so each descriptor gets only unit and value
     * and no type. Positions 6 and 7 assume the table's column order.
     */
    public ArrayList<ValueDescriptor> getAll(){
        SQLiteDatabase db = getOpenedDB();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<ValueDescriptor> valueDescriptors = new ArrayList<ValueDescriptor>(c.getCount());
        while(c.moveToNext()){
            ValueDescriptor valueDescriptor = new ValueDescriptor();
            valueDescriptor.setUnit(c.getString(6));
            valueDescriptor.setValue(c.getString(7));
            valueDescriptors.add(valueDescriptor);
        }
        c.close();
        return valueDescriptors;
    }

    /**
     * There are two query texts because the PropNumr filter adds a third bind argument. With
     * dpType null, rows are matched on device key and state class id alone; otherwise PropNumr
     * must also equal dpType. The implicit join means a feedback row with no matching DEMOState
     * row is never returned.
     */
    public ValueDescriptor getbyDeviceKeyAndStateClsid(String deviceKey, String stateClsid, String dpType){
        SQLiteDatabase db = getOpenedDB();
        Cursor c;
        if(dpType == null)
            c = db.rawQuery("SELECT s.StateType, fb.Valeur, fb.UnitLabel, fb.DptClsidIndc, fb.FormatClsidIndc, fb.ValrRmax, fb.ValrRmin FROM "+TABLE_NAME+ " fb, DEMOState s WHERE fb."+COLUMN_FEEDBACK_DEVICEKEY+"=s.DeviceKey"+
                    " AND fb."+COLUMN_FEEDBACK_STATECLSID+"=s.StateClsid AND fb."+COLUMN_FEEDBACK_DEVICEKEY+"=? AND fb."+COLUMN_FEEDBACK_STATECLSID+
                    "=?", new String[]{deviceKey, stateClsid});
        else
            c = db.rawQuery("SELECT s.StateType, fb.Valeur, fb.UnitLabel, fb.DptClsidIndc, fb.FormatClsidIndc, fb.ValrRmax, fb.ValrRmin FROM "+TABLE_NAME+ " fb, DEMOState s WHERE fb."+COLUMN_FEEDBACK_DEVICEKEY+"=s.DeviceKey"+
                    " AND fb."+COLUMN_FEEDBACK_STATECLSID+"=s.StateClsid AND fb."+COLUMN_FEEDBACK_DEVICEKEY+"=? AND fb."+COLUMN_FEEDBACK_STATECLSID+
                    "=? AND fb."+COLUMN_FEEDBACK_PROPNUMR+"=?", new String[]{deviceKey, stateClsid, dpType});
        // Null is returned when no row matches. When several rows match, only the first cursor row
        // is used, in no guaranteed order.
        ValueDescriptor valueDescriptor = null;
        if (c.moveToNext()){
            valueDescriptor = new ValueDescriptor();
            valueDescriptor.setUnit(c.getString(2));
            valueDescriptor.setType(c.getString(0));
            // In the SELECT list, index 0 is StateType, 1 is Valeur and 2 is UnitLabel. For a
            // BOOLEAN state, Valeur 1 becomes "true" and 0 or any other number becomes "false". A
            // non-boolean state with Valeur 21.5 is returned as the text "21.5".
            if(c.getString(0).equals("BOOLEAN"))
                valueDescriptor.setValue(c.getInt(1) == 1 ? "true" : "false");
            else
                valueDescriptor.setValue(c.getString(1));
        }
        c.close();
        return valueDescriptor;
    }

    /**
     * Uses the same join as the three-argument overload but without the PropNumr filter. It
     * returns one descriptor per matching row instead of only the first, and an empty list when
     * nothing matches.
     */
    public ArrayList<ValueDescriptor> getbyDeviceKeyAndStateClsid(String deviceKey, String stateClsid){
        SQLiteDatabase db = getOpenedDB();
        Cursor c;
        c = db.rawQuery("SELECT s.StateType, fb.Valeur, fb.UnitLabel, fb.DptClsidIndc, fb.FormatClsidIndc, fb.ValrRmax, fb.ValrRmin FROM "+TABLE_NAME+ " fb, DEMOState s WHERE fb."+COLUMN_FEEDBACK_DEVICEKEY+"=s.DeviceKey"+
                " AND fb."+COLUMN_FEEDBACK_STATECLSID+"=s.StateClsid AND fb."+COLUMN_FEEDBACK_DEVICEKEY+"=? AND fb."+COLUMN_FEEDBACK_STATECLSID+
                "=?", new String[]{deviceKey, stateClsid});
        ArrayList<ValueDescriptor> valueDescriptors = new ArrayList<ValueDescriptor>();
        while (c.moveToNext()){
            ValueDescriptor valueDescriptor = new ValueDescriptor();
            valueDescriptor.setUnit(c.getString(2));
            valueDescriptor.setType(c.getString(0));
            if(c.getString(0).equals("BOOLEAN"))
                valueDescriptor.setValue(c.getInt(1) == 1 ? "true" : "false");
            else
                valueDescriptor.setValue(c.getString(1));
            valueDescriptors.add(valueDescriptor);
        }
        c.close();
        return valueDescriptors;
    }

    public int update(String deviceKey, String stateClsid, String propNumr, String value){
        SQLiteDatabase db = getOpenedDB();
        ContentValues aUpdateValue = new ContentValues();
        // The comparisons ignore case and accept null, so "TRUE" becomes "1" and "false" becomes
        // "0". Any other text, such as "42", is stored unchanged.
        if("true".equalsIgnoreCase(value))
            value = "1";
        else if("false".equalsIgnoreCase(value))
            value = "0";
        aUpdateValue.put(COLUMN_FEEDBACK_VALEUR, value);
        String where = COLUMN_FEEDBACK_DEVICEKEY+" =? AND "+COLUMN_FEEDBACK_STATECLSID+"=? AND "+COLUMN_FEEDBACK_PROPNUMR+"=?";
        // Returns the number of rows changed, which is 0 when no row has this device key, state
        // class id and PropNumr.
        return db.update(TABLE_NAME, aUpdateValue, where, new String[]{deviceKey, stateClsid, propNumr});
    }
}

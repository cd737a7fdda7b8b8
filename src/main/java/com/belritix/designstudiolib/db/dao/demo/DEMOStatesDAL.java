/*
 * Builds a map of state descriptors for one device from the demo state table. getByDeviceKey
 * selects rows by device key and parses an index list out of column 6 of each row. It fetches a
 * descriptor through DeviceData for the row's column 1 value, fills in data type, label and
 * indexes, and keys the result by the descriptor's state CLSID.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

import data.device.DeviceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.state.StateDescriptor;

public class DEMOStatesDAL extends BaseDemoDBDAL {

    private final static String TABLE_NAME = "DEMOState";
    private static final String COLUMN_STATE_ID = "Id";
    private static final String COLUMN_STATE_DTYP = "dtyp";
    private static final String COLUMN_STATE_DEVICEKEY = "DeviceKey";
    private static final String COLUMN_STATE_TYPE = "Type";
    private static final String COLUMN_STATE_LABEL = "Label";
    private static final String COLUMN_STATE_STATECLSID = "StateCLsid";
    private static final String COLUMN_STATE_ORDERVIEW = "Orderview";
    private static final String COLUMN_STATE_INDEXE = "Indexe";
    private static final String COLUMN_STATE_STATETYPE = "StateType";
    private static final String COLUMN_STATE_PROPCLSID = "PropClsid";

    public DEMOStatesDAL(Context context) {
        super(context);
    }

    public Map<String, StateDescriptor> getByDeviceKey(String deviceKey) {
        SQLiteDatabase db = getOpenedDB();
        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_STATE_DEVICEKEY + "=?", new String[]{deviceKey}, null, null, null);
        Map<String, StateDescriptor> stateDescriptorList = new HashMap<>();

        while (cursor.moveToNext()) {
            List<Integer> indexes = new ArrayList<>();
            // Column 6 holds a bracketed comma list: "[1,2,x]" becomes "1,2,x", splits into three
            // parts and yields [1, 2]. Parts that parseInt rejects, including ones with spaces
            // such as " 2", are dropped silently.
            final String[] split = cursor.getString(6).replaceAll("\\[", "").replaceAll("\\]", "").split(",");
            for (int i = 0; i < split.length; i++) {
                try {
                    indexes.add(Integer.parseInt(split[i]));
                } catch (NumberFormatException nfe) {
                    //Not an integer
                }
            }

            // The descriptor comes from DeviceData's shared instance with the literal "DEVICE" as
            // first argument, so the setters below act on whatever object that call returns.
            StateDescriptor stateDescriptor = DeviceData.getInstance().getState("DEVICE", deviceKey, cursor.getString(1), null);
            stateDescriptor.setData_type(cursor.getString(2));
            stateDescriptor.setLabel(cursor.getString(8));
            stateDescriptor.setIndexes(indexes);
            // Rows whose descriptor has no state CLSID are skipped, and a later row with the same
            // CLSID replaces an earlier one in the map.
            if (stateDescriptor.getState_clsid_cdata() != null) {
                stateDescriptorList.put(stateDescriptor.getState_clsid_cdata(), stateDescriptor);
            }

        }
        cursor.close();

        return stateDescriptorList;
    }
}

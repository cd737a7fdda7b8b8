/*
 * Reads the demo device-action table into Action objects, either every row or those of one device
 * key. Both methods map the same positions, 1 to target key, 2 target type, 3 action class id, 4
 * property class id, 7 label, 8 descriptor and 9 data, skipping 0, 5 and 6; they differ only in
 * which setter receives position 4.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.Action;

import java.util.ArrayList;

public class DEMODeviceActionsDAL extends BaseDemoDBDAL {

    private static final String COLUMN_DEVICE_ACTION_ID = "Id";
    private static final String COLUMN_DEVICE_ACTION_DEVICEKEY = "DeviceKey";
    private static final String COLUMN_DEVICE_ACTION_DTYP = "Dtyp";
    private static final String COLUMN_DEVICE_ACTION_ACTIONCLSID = "ActionClsid";
    private static final String COLUMN_DEVICE_ACTION_PROPCLSID = "PropClsid";
    private static final String COLUMN_DEVICE_ACTION_ORDERVIEW = "Orderview";
    private static final String COLUMN_DEVICE_ACTION_LABEL = "Label";
    private static final String COLUMN_DEVICE_ACTION_DESCRIPTOR = "Descriptor";
    private static final String COLUMN_DEVICE_ACTION_DATA = "Data";
    private static final String COLUMN_DEVICE_ACTION_SITEKEY = "SiteKey";
    private static final String TABLE_NAME = "DEMODeviceAction";

    public DEMODeviceActionsDAL(Context context) {
        super(context);
    }


    public ArrayList<Action> getAll()
    {
        Cursor cursor = getOpenedDB().query(TABLE_NAME,null,null,null,null,null,null);

        // Presized with the row count; an empty table yields an empty list.
        ArrayList<Action> actions = new ArrayList<>(cursor.getCount());

        while(cursor.moveToNext())
        {
            Action action = new Action();

            action.setTargetKey(cursor.getString(1));
            action.setTargetType(cursor.getString(2));
            action.setAction_clsid(cursor.getString(3));
            // Position 4 goes through setProp_clsid here, whereas getByDeviceKey passes it to
            // setProp_clsid_cdata, so the two lists fill different fields of Action.
            action.setProp_clsid(cursor.getString(4));
            action.setLabel(cursor.getString(7));
            action.setDescriptor(cursor.getString(8));
            action.setData(cursor.getString(9));

            actions.add(action);
        }

        cursor.close();

        return actions;
    }

    public ArrayList<Action> getByDeviceKey(String deviceKey)
    {
        // Only rows whose DeviceKey equals the argument are selected, and the result is empty when
        // none match.
        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_DEVICE_ACTION_DEVICEKEY+"=?", new String[]{deviceKey},null,null,null);

         ArrayList<Action> actions = new ArrayList<>(cursor.getCount());

        while(cursor.moveToNext())
        {
            Action action = new Action();

            action.setTargetKey(cursor.getString(1));
            action.setTargetType(cursor.getString(2));
            action.setAction_clsid(cursor.getString(3));
            action.setProp_clsid_cdata(cursor.getString(4));
            action.setLabel(cursor.getString(7));
            action.setDescriptor(cursor.getString(8));
            action.setData(cursor.getString(9));

            actions.add(action);
        }
        cursor.close();

        return actions;
    }
}

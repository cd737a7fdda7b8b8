/*
 * Loads device rows from the demo DEMODevice table into DeviceDescriptor objects: all devices, the
 * devices of one room, or one device by key. The list queries are sorted by the Orderview column.
 * The single-device lookup also fills the descriptor's states and actions through DEMOStatesDAL
 * and DEMODeviceActionsDAL, keyed by the device key read back from the row. Each method reads
 * columns by position and closes its cursor before returning.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

import java.util.ArrayList;

public class DEMODevicesDAL extends BaseDemoDBDAL {

    public static final String TABLE_NAME = "DEMODevice";
    public static final String COLUMN_DEVICE_KEY = "Key";
    private static final String COLUMN_DEVICE_ROOMKEY = "RoomKey";
    private static final String COLUMN_DEVICE_SITEKEY = "SiteKey";
    private static final String COLUMN_DEVICE_PICTUREKEY = "PictureKey";
    private static final String COLUMN_DEVICE_DEVCCLSID = "DevcClsid";
    private static final String COLUMN_DEVICE_PAGECLSID = "PageClsid";
    private static final String COLUMN_DEVICE_CATGCLSID = "CatgClsid";
    private static final String COLUMN_DEVICE_ALARM = "Alarm";
    private static final String COLUMN_DEVICE_LABEL = "Label";
    private static final String COLUMN_DEVICE_ORDERVIEW = "Orderview";

    public DEMODevicesDAL(Context c) {
        super(c);
    }

    public ArrayList<DeviceDescriptor> getAll(){
        SQLiteDatabase db = getOpenedDB();
        // Sorting by Orderview in SQL gives the list its display order. Rows with equal Orderview
        // come back in no defined order.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_DEVICE_ORDERVIEW);
        ArrayList<DeviceDescriptor> deviceDescriptors = new ArrayList<DeviceDescriptor>(c.getCount());
        while(c.moveToNext()){
            DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
            deviceDescriptor.setDevice_key(c.getString(0));
            deviceDescriptor.setRoomKey(c.getString(1));
            deviceDescriptor.setSiteKey(c.getString(2));
            deviceDescriptor.setPictureKey(c.getString(3));
            // Position 4 is not read, so the mapping jumps from picture key to device class id.
            // Every position here assumes the table's column order.
            deviceDescriptor.setDevc_clsid(c.getString(5));
            deviceDescriptor.setPageCLSID(c.getString(6));
            deviceDescriptor.setCatg_clsid(c.getString(7));
            // The alarm flag is true only when the stored integer is exactly 1; 0, 2 or any other
            // value gives false.
            deviceDescriptor.setAlarm(c.getInt(8) == 1);
            deviceDescriptor.setLabel(c.getString(9));
            deviceDescriptors.add(deviceDescriptor);
        }
        c.close();
        return deviceDescriptors;
    }

    public ArrayList<DeviceDescriptor> getByRoomKey(String roomKey){
        SQLiteDatabase db = getOpenedDB();
        String where = COLUMN_DEVICE_ROOMKEY + " =?";
        Cursor c = db.query(TABLE_NAME, null, where, new String[]{roomKey}, null, null, COLUMN_DEVICE_ORDERVIEW);
        ArrayList<DeviceDescriptor> deviceDescriptors = new ArrayList<DeviceDescriptor>(c.getCount());
        while(c.moveToNext()){
            // Only key, device class id and alarm are filled here. Room, site, picture, page,
            // category and label stay unset, so callers that need them must use getByDeviceKey.
            DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
            deviceDescriptor.setDevice_key(c.getString(0));
            deviceDescriptor.setDevc_clsid(c.getString(5));
            deviceDescriptor.setAlarm(c.getInt(8)==1);
            deviceDescriptors.add(deviceDescriptor);
        }
        c.close();
        return deviceDescriptors;
    }

    public DeviceDescriptor getByDeviceKey(String deviceKey){
        SQLiteDatabase db = getOpenedDB();
        String where = COLUMN_DEVICE_KEY + " = ?";
        Cursor c = db.query(TABLE_NAME, null, where, new String[]{deviceKey}, null, null, null);
        DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
        // The key is set before the lookup, so when no row matches the returned descriptor still
        // carries the requested key while every other field stays unset.
        deviceDescriptor.setDevice_key(deviceKey);
        if(c.moveToFirst()){
            // The helper DALs are built only when a row is found, using the context inherited from
            // BaseDemoDBDAL.
            DEMOStatesDAL demoStatesDAL = new DEMOStatesDAL(context);
            DEMODeviceActionsDAL demoDeviceActionsDAL = new DEMODeviceActionsDAL(context);
            deviceDescriptor.setDevice_key(c.getString(0));
            deviceDescriptor.setRoomKey(c.getString(1));
            deviceDescriptor.setSiteKey(c.getString(2));
            deviceDescriptor.setPictureKey(c.getString(3));
            deviceDescriptor.setDevc_clsid(c.getString(5));
            deviceDescriptor.setPageCLSID(c.getString(6));
            deviceDescriptor.setCatg_clsid(c.getString(7));
            deviceDescriptor.setAlarm(c.getInt(8) == 1);
            deviceDescriptor.setLabel(c.getString(9));
            // States and actions are fetched after the scalar fields, with the key read from the
            // row, as separate queries through the helper DALs.
            deviceDescriptor.setStates(demoStatesDAL.getByDeviceKey(deviceDescriptor.getDevice_key()));
            deviceDescriptor.setActions(demoDeviceActionsDAL.getByDeviceKey(deviceDescriptor.getDevice_key()));
        }
        c.close();
        return deviceDescriptor;
    }
}

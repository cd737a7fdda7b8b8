/*
 * Reads device category rows from the demo DEMODeviceCategory table into DeviceCategoryDescriptor
 * objects. It can return the whole table or the row that matches one category class id. Both
 * methods get the database from the inherited getOpenedDB, read each row by column position, copy
 * picture key, label and category class id, and close the cursor before returning.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.core.model.device.DeviceCategoryDescriptor;
import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

import java.util.ArrayList;

public class DEMODeviceCategory extends BaseDemoDBDAL {

    private static final String TABLE_NAME = "DEMODeviceCategory";
    private static final String COLUMN_DEVICE_CATEGORY_ID = "Id";
    private static final String COLUMN_DEVICE_CATEGORY_PICTUREKEY = "PictureKey";
    private static final String COLUMN_DEVICE_CATEGORY_LABEL = "Label";
    private static final String COLUMN_DEVICE_CATEGORY_CATGCLSID = "CatgClsid";

    public DEMODeviceCategory(Context context) {
        super(context);
    }

    /**
     * Returns one descriptor per table row in the order SQLite yields them, since no ORDER BY is
     * given. An empty table gives an empty list. All columns are selected, so positions 1 to 3
     * depend on the table's column order, and position 0 is not read.
     */
    public ArrayList<DeviceCategoryDescriptor> getAll(){
        SQLiteDatabase db = getOpenedDB();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<DeviceCategoryDescriptor> deviceCategoryDescriptors = new ArrayList<DeviceCategoryDescriptor>(c.getCount());
        while(c.moveToNext()){
            DeviceCategoryDescriptor deviceCategoryDescriptor = new DeviceCategoryDescriptor();
            deviceCategoryDescriptor.setPictureKey(c.getString(1));
            deviceCategoryDescriptor.setLabel(c.getString(2));
            deviceCategoryDescriptor.setCategoryCLSID(c.getString(3));
            deviceCategoryDescriptors.add(deviceCategoryDescriptor);
        }
        c.close();
        return deviceCategoryDescriptors;
    }

    public DeviceCategoryDescriptor getByCategoryClsid(String categoryClsid){
        SQLiteDatabase db = getOpenedDB();
        String where = COLUMN_DEVICE_CATEGORY_CATGCLSID + "=?";
        Cursor c = db.query(TABLE_NAME, null, where, new String[]{categoryClsid}, null, null, null);
        // Only the first matching row is copied. With no match the caller still gets a non-null
        // descriptor whose fields were never set, so null cannot signal "not found".
        DeviceCategoryDescriptor deviceCategoryDescriptor = new DeviceCategoryDescriptor();
        if (c.moveToFirst()) {
            deviceCategoryDescriptor.setPictureKey(c.getString(1));
            deviceCategoryDescriptor.setLabel(c.getString(2));
            deviceCategoryDescriptor.setCategoryCLSID(c.getString(3));
        }
        c.close();
        return deviceCategoryDescriptor;
    }
}

/*
 * Loads all demo sites as SiteDescriptor objects with one full-table query. Columns are mapped by
 * position, and the cursor is closed before the list is returned.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

import java.util.ArrayList;

import model.site.SiteDescriptor;

public class DEMOSitesDAL extends BaseDemoDBDAL {

    public static final String TABLE_NAME = "DEMOSites";
    public static final String COLUMN_SITES_KEY = "key";
    private static final String COLUMN_SITES_LABEL = "label";
    private static final String COLUMN_SITES_ORDERVIEW = "orderView";
    private static final String COLUMN_SITES_ISDEFAULT = "isDefault";
    private static final String COLUMN_SITES_PICTURE_KEY = "pictureKey";

    public DEMOSitesDAL(Context context) {
        super(context);
    }

    public ArrayList<SiteDescriptor> getAll() {
        SQLiteDatabase db = getOpenedDB();


        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        // Sized from the row count; with no rows the method returns an empty list.
        ArrayList<SiteDescriptor> sites = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            SiteDescriptor site_descriptor = new SiteDescriptor();
            site_descriptor.setSite_key(cursor.getString(0));
            site_descriptor.setOrder_view(cursor.getInt(1));
            // Only the stored value 1 marks a site as default; 0, 2 or any other number gives
            // false, unlike the non-zero test used for projects.
            site_descriptor.setDeft(cursor.getInt(2) == 1);
            site_descriptor.setPicture_key(cursor.getString(3));
            site_descriptor.setLabel(cursor.getString(4));
            sites.add(site_descriptor);
        }
        cursor.close();
        return sites;
    }
}

/*
 * Reads page rows from the demo DEMOPage table, either as Page objects for one project or as the
 * list of their picture keys. getAll builds each Page from columns looked up by name and sorts
 * rows by OrderView in SQL. It then filters in Java, keeping only pages without a device class id
 * and, when a project key is given, only that project's pages.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.model.page.Page;

import java.util.ArrayList;

public class DEMOPagesDAL extends BaseDemoDBDAL {

    public static final String TABLE_NAME = "DEMOPage";

    public static final String COLUMN_PAGE_KEY = "Key";
    private static final String COLUMN_PAGE_COORDX = "CoordX";
    private static final String COLUMN_PAGE_COORDY = "CoordY";
    private static final String COLUMN_PAGE_ISDEFAULT = "IsDefault";
    private static final String COLUMN_PAGE_DEVCCLSID = "DevcClsid";
    private static final String COLUMN_PAGE_DEVICEKEY = "Devicekey";
    private static final String COLUMN_PAGE_DIMH = "DimH";
    private static final String COLUMN_PAGE_DIMW = "DimW";
    private static final String COLUMN_PAGE_ENABLE = "Enable";
    private static final String COLUMN_PAGE_HIDEBACKGROUND = "HideBackground";
    private static final String COLUMN_PAGE_LABEL = "Label";
    private static final String COLUMN_PAGE_ISMAIN = "IsMain";
    private static final String COLUMN_PAGE_ORDERVIEW = "OrderView";
    private static final String COLUMN_PAGE_PARAMETERS = "Parameters";
    private static final String COLUMN_PAGE_PARENTKEY = "ParentKey";
    private static final String COLUMN_PAGE_PICTUREKEY = "PictureKey";
    private static final String COLUMN_PAGE_PROJECTKEY = "ProjectKey";
    private static final String COLUMN_PAGE_REMOTECONTROL = "RemoteControl";
    private static final String COLUMN_PAGE_ROOMKEY = "RoomKey";
    private static final String COLUMN_PAGE_SITEKEY = "SiteKey";
    private static final String COLUMN_PAGE_VISIBLE = "Visible";
    private static final String COLUMN_PAGE_WIDGETPANElENABLED = "WidgetPanelEnabled";

    public DEMOPagesDAL(Context c){
        super(c);
    }

    /**
     * Get all pages without a device class belonging to the given project
     * @param projectKey Current project key. May be null to accept every project
     * @return List of pages
     */
    public ArrayList<Page> getAll(String projectKey){
        SQLiteDatabase db = getOpenedDB();
        // Every row is fetched, and the device and project filters are applied per row after each
        // Page is built. As a result, the list capacity taken from getCount can be larger than the
        // number of pages returned.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_PAGE_ORDERVIEW);
        ArrayList<Page> pages = new ArrayList<Page>(c.getCount());
        while(c.moveToNext()){
            // Columns are found by name with getColumnIndex, so the table's column order does not
            // matter, and integer flags are true only when equal to 1. IsStatic is the only column
            // checked for presence first, so a table without it yields false instead of a read at
            // index -1.
            Page page = new Page(context, c.getInt(c.getColumnIndex(COLUMN_PAGE_COORDX)),c.getInt(c.getColumnIndex(COLUMN_PAGE_COORDY)),
                    c.getInt(c.getColumnIndex(COLUMN_PAGE_ISDEFAULT)) == 1, c.getString(c.getColumnIndex(COLUMN_PAGE_DEVCCLSID)), c.getString(c.getColumnIndex(COLUMN_PAGE_DEVICEKEY)),
                    c.getInt(c.getColumnIndex(COLUMN_PAGE_DIMH)), c.getInt(c.getColumnIndex(COLUMN_PAGE_DIMW)), c.getInt(c.getColumnIndex(COLUMN_PAGE_ENABLE)) == 1,
                    c.getInt(c.getColumnIndex(COLUMN_PAGE_HIDEBACKGROUND)) == 1,
                    c.getString(c.getColumnIndex(COLUMN_PAGE_LABEL)), c.getInt(c.getColumnIndex(COLUMN_PAGE_ISMAIN)) == 1,
                    c.getInt(c.getColumnIndex(COLUMN_PAGE_ORDERVIEW)), null, c.getString(c.getColumnIndex(COLUMN_PAGE_KEY)),
                    c.getString(c.getColumnIndex(COLUMN_PAGE_PARAMETERS)), c.getString(c.getColumnIndex(COLUMN_PAGE_PARENTKEY)), c.getString(c.getColumnIndex(COLUMN_PAGE_PICTUREKEY)),
                    c.getString(c.getColumnIndex(COLUMN_PAGE_PROJECTKEY)),
                    c.getInt(c.getColumnIndex(COLUMN_PAGE_REMOTECONTROL)) == 1, null,
                    c.getString(c.getColumnIndex(COLUMN_PAGE_ROOMKEY)), c.getString(c.getColumnIndex(COLUMN_PAGE_SITEKEY)), c.getInt(c.getColumnIndex(COLUMN_PAGE_VISIBLE)) == 1,
                    c.getInt(c.getColumnIndex(COLUMN_PAGE_WIDGETPANElENABLED)) == 1, c.getColumnIndex("IsStatic") >= 0 && c.getInt(c.getColumnIndex("IsStatic")) == 1);

            // A page is kept only when its device class id is null. A null projectKey then accepts
            // it for any project; otherwise its project key must equal projectKey exactly. For
            // example, with projectKey "A", a page with no device class and project "B" is
            // dropped.
            if(page.getDeviceCLSID() == null){
                if(projectKey == null || projectKey.equals(page.getProjectKey()))
                    pages.add(page);
            }
        }
        c.close();
        return pages;
    }

    /**
     * Returns the picture key of every row in unspecified order, including nulls and duplicates,
     * with no filter on project or device class.
     */
    public ArrayList<String> getAllPictureKey(){
        SQLiteDatabase db = getOpenedDB();
        Cursor c = db.query(TABLE_NAME, new String[]{COLUMN_PAGE_PICTUREKEY}, null, null, null, null, null);
        ArrayList<String> picturesKey = new ArrayList<String>(c.getCount());
        while(c.moveToNext()){
            picturesKey.add(c.getString(0));
        }
        c.close();
        return picturesKey;
    }
}

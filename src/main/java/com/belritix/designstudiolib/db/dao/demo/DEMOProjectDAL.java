/*
 * Reads every row of the demo project table into Project objects. getAll takes the database from
 * the base class, walks a full-table cursor and maps each column by its position. The table's
 * physical column order, not the order of the name constants below, decides which field gets which
 * value.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.Project;

import java.util.ArrayList;

public class DEMOProjectDAL extends BaseDemoDBDAL {

    /**
     * Only TABLE_NAME and COLUMN_PROJECT_KEY are public; getAll uses none of the other column
     * names, because it reads columns by index.
     */
    public static final String TABLE_NAME = "DEMOProject";
    public final static String COLUMN_PROJECT_KEY = "Key";
    private final static String COLUMN_PROJECT_LABEL = "Label";
    private final static String COLUMN_PROJECT_ORDERVIEW = "OrderView";
    private final static String COLUMN_PROJECT_USERKEY = "UserKey";
    private final static String COLUMN_PROJECT_DEFAULT = "IsDefault";
    private final static String COLUMN_PROJECT_SITEKEY = "SiteKey";
    private final static String COLUMN_PROJECT_PARAMETERS = "Parameters";
    private final static String COLUMN_PROJECT_DEFAULTPAGEKEY = "DefaultPageKey";

    public DEMOProjectDAL(Context context) {
        super(context);
    }

    public ArrayList<Project> getAll() {
        SQLiteDatabase db = getOpenedDB();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        // The list is sized from the row count up front. An empty table returns an empty list
        // rather than null, and the cursor is closed before returning.
        ArrayList<Project> projects = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            Project project = new Project();
            project.setProjectKey(cursor.getString(0));
            project.setOrderView(cursor.getInt(1));
            project.setUserKey(cursor.getString(2));
            // Column 3 holds the IsDefault flag; any non-zero value marks the project as default.
            project.setDefault(cursor.getInt(3) != 0);
            project.setSiteKey(cursor.getString(4));
            project.setLabel(cursor.getString(5));
            project.setParameters(cursor.getString(6));
            project.setDefaultPageKey(cursor.getString(7));
            projects.add(project);
        }

        cursor.close();

        return projects;
    }

}

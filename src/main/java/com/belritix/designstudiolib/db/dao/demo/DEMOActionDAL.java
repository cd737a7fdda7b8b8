/*
 * Reads rows of the demo action table into Action objects through the opened database from the
 * demo base class. Each method runs a selection, copies the same column positions into an Action
 * per row, closes the cursor and returns the result, so every reader depends on the table keeping
 * its column order. Two methods return lists filtered by target key or action key, one returns
 * every row, and getActionFromKey folds its matches into a single object.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.Action;

import java.util.ArrayList;

public class DEMOActionDAL extends BaseDemoDBDAL {

    private static final String COLUMN_ACTION_SITEKEY = "SiteKey";
    private static final String COLUMN_ACTION_TARGETKEY = "TargetKey";
    private static final String COLUMN_ACTION_TARGETPROPNUMR = "TargetPropNumr";
    public static final String COLUMN_ACTION_ACTIONKEY = "ActionKey";
    private static final String COLUMN_ACTION_DATA = "Data";
    private static final String COLUMN_ACTION_LABEL = "Label";
    private static final String COLUMN_ACTION_ACTIONCLSID = "ActionClsid";
    private static final String COLUMN_ACTION_TARGETTYPE = "TargetType";
    private static final String COLUMN_ACTION_TARGETPROPCLSID = "TargetPropClsid";

    public static final String TABLE_NAME = "DEMOAction";

    public DEMOActionDAL(Context context) {
        super(context);
    }


    /**
     * Returns every action whose target key equals the argument, as a list that is empty when
     * nothing matches.
     */
    public ArrayList<Action> getByTargetKey(String targetKey){

        String query = COLUMN_ACTION_TARGETKEY + "=?";

        // Passing null as the column list selects all columns, which is why the fields below are
        // read by position rather than by name.
        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, query, new String[]{targetKey}, null, null, null, null);

        // Presizing with the row count avoids growing the list while the cursor is walked.
        ArrayList<Action> res = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()){
            Action action = new Action();

            // Positions 1, 2 and 4 to 8 feed target key, property number, data, label, action
            // class id, target type and property class id; positions 0 and 3 are not read.
            action.setTargetKey(cursor.getString(1));
            action.setTargetPropertyNumber(cursor.getInt(2));
            action.setData(cursor.getString(4));
            action.setLabel(cursor.getString(5));
            action.setAction_clsid(cursor.getString(6));
            action.setTargetType(cursor.getString(7));
            action.setProp_clsid(cursor.getString(8));

            res.add(action);
        }

        cursor.close();

        return res;
    }

    /**
     * Same row mapping as getByTargetKey, filtered on the action key column instead.
     */
    public ArrayList<Action> getByActionKey(String actionKey){

        String query = COLUMN_ACTION_ACTIONKEY + "=?";

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null , query, new String[]{actionKey}, null, null, null);

        ArrayList<Action> res = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()){
            Action action = new Action();

            action.setTargetKey(cursor.getString(1));
            action.setTargetPropertyNumber(cursor.getInt(2));
            action.setData(cursor.getString(4));
            action.setLabel(cursor.getString(5));
            action.setAction_clsid(cursor.getString(6));
            action.setTargetType(cursor.getString(7));
            action.setProp_clsid(cursor.getString(8));

            res.add(action);
        }

        cursor.close();

        return res;
    }

    /**
     * Always returns an Action, never null: with no match it is the freshly constructed object
     * with nothing set, and with several matches each row overwrites the fields, so the last row
     * read wins.
     */
    public Action getActionFromKey(String action_key){

        String query = COLUMN_ACTION_ACTIONKEY + "=?";

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null , query, new String[]{action_key}, null, null, null);

        Action action = new Action();

        while (cursor.moveToNext()){

            action.setTargetKey(cursor.getString(1));
            action.setTargetPropertyNumber(cursor.getInt(2));
            action.setData(cursor.getString(4));
            action.setLabel(cursor.getString(5));
            action.setAction_clsid(cursor.getString(6));
            action.setTargetType(cursor.getString(7));
            action.setProp_clsid(cursor.getString(8));
        }

        cursor.close();

        return action;
    }

    /**
     * Returns all actions in the order the query yields them, using the same positional mapping.
     */
    public ArrayList<Action> getAllAction(){

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, null, null, null, null, null);

        ArrayList<Action> list = new ArrayList<>(cursor.getCount());

        while(cursor.moveToNext()){

            Action action = new Action();

            action.setTargetKey(cursor.getString(1));
            action.setTargetPropertyNumber(cursor.getInt(2));
            action.setData(cursor.getString(4));
            action.setLabel(cursor.getString(5));
            action.setAction_clsid(cursor.getString(6));
            action.setTargetType(cursor.getString(7));
            action.setProp_clsid(cursor.getString(8));

            list.add(action);
        }

        cursor.close();

        return list;
    }
}

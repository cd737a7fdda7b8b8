/*
 * Reads demo users into UserDescriptor objects and updates a user's language. getAll maps columns
 * by position and turns several flag columns into menu rights. updateLanguage writes the language
 * CLSID column of the users matched by key.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

import java.util.ArrayList;

import model.user.UserDescriptor;
import model.user.UserMenuRightEnum;
import model.user.UserTypeEnum;

public class DEMOUsersDAL extends BaseDemoDBDAL {

    public static final String TABLE_NAME = "DEMOUsers";
    public static final String COLUMN_USERS_KEY = "Key";
    private static final String COLUMN_USERS_ORDERVIEW = "orderView";
    private static final String COLUMN_USERS_NICKNAME = "nickname";
    private static final String COLUMN_USERS_SHOWPICTONAVIGATIONPAGE = "showPictoNavigationPage";
    private static final String COLUMN_USERS_LANGUAGECLSID = "languageClsid";
    private static final String COLUMN_USERS_TYPE = "type";
    private static final String COLUMN_USERS_SHOWPICTOVISIO = "showPictoVisio";
    private static final String COLUMN_USERS_SHOWPICTOSTATS = "showPictoStats";
    private static final String COLUMN_USERS_SHOWPICTOMP3 = "showPictoMp3";
    private static final String COLUMN_USERS_SHOWPICTOHISTORY = "showPictoHistory";
    private static final String COLUMN_USERS_SHOWPICTOSCHEDULING = "showPictoScheduling";
    private static final String COLUMN_USERS_SHOWPICTODECO = "showPictoDeco";
    private static final String COLUMN_USERS_PICTUREKEY = "pictureKey";
    private static final String COLUMN_USERS_SHOWPICTORIGHTS = "showPictoRights";
    private static final String COLUMN_USERS_UPDATEENABLE = "updateEnable";
    private static final String COLUMN_USERS_DATEFORMAT = "dateFormat";
    private static final String COLUMN_USERS_TIMEFORMAT = "timeFormat";
    private static final String COLUMN_USERS_SITEKEY = "siteKey";
    private static final String COLUMN_USERS_KEYBOARDCLSID = "keyboardClsid";

    public DEMOUsersDAL(Context context) {
        super(context);
    }

    public ArrayList<UserDescriptor> getAll() {
        SQLiteDatabase db = getOpenedDB();


        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        // Sized from the row count; an empty table gives an empty list.
        ArrayList<UserDescriptor> users = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            UserDescriptor user = new UserDescriptor();

            user.setUser_key(cursor.getString(0));
            user.setOrder_view(cursor.getInt(1));
            user.setNickname(cursor.getString(2));
            // Columns are read by their position in the table
            if (cursor.getInt(4) == 1) {
                user.addMenuRight(UserMenuRightEnum.LOGOUT);
            }
            // Enum.valueOf needs column 6 to match a UserTypeEnum constant name exactly, case
            // included. Any other text throws IllegalArgumentException and null throws
            // NullPointerException, aborting getAll.
            user.setType(UserTypeEnum.valueOf(cursor.getString(6)));
            // Each flag grants its right only when it equals 1; any other value, including other
            // non-zero numbers, leaves the right out. Columns 8 and 13 both add STATS, and columns
            // 3, 5, 9, 11, 12 and 16 are not read at all.
            if (cursor.getInt(7) == 1) {
                user.addMenuRight(UserMenuRightEnum.VISIO);
            }
            if (cursor.getInt(8) == 1) {
                user.addMenuRight(UserMenuRightEnum.STATS);
            }
            if (cursor.getInt(10) == 1) {
                user.addMenuRight(UserMenuRightEnum.NAVIGATION);
            }
            if (cursor.getInt(13) == 1) {
                user.addMenuRight(UserMenuRightEnum.STATS);
            }
            if (cursor.getInt(14) == 1) {
                user.addMenuRight(UserMenuRightEnum.SCHEDULING);
            }
            user.setPicture_key(cursor.getString(15));
            // Update permission is true only for the stored value 1; every other value disables
            // it.
            user.setEnbl_update(cursor.getInt(17) == 1);
            user.setLang_clsid(cursor.getString(18));
            users.add(user);
        }
        cursor.close();
        return users;
    }

    /**
     * Returns the number of rows db.update changed: 0 when no user has the given key, otherwise
     * the count of rows with that key. Only the language column is written, and the other user
     * fields stay as they are.
     */
    public long updateLanguage(String selectedUserKey, String selectedLanguageClsid) {
        SQLiteDatabase db = getOpenedDB();

        ContentValues values = new ContentValues(1);
        values.put(COLUMN_USERS_LANGUAGECLSID, selectedLanguageClsid);

        long status = db.update(TABLE_NAME, values, COLUMN_USERS_KEY + " =?", new String[]{selectedUserKey});
        return status;
    }
}

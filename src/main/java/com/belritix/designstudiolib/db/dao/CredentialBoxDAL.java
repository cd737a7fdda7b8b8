/*
 * Stores a password per site key and user key pair in the CredentialBox table of the main
 * database. getPassword reads the first matching row and insert adds a row. update rewrites the
 * password of every row matching the pair and falls back to insert when none matched, so it acts
 * as an upsert. The table's only unique column is id, so repeated inserts for the same pair add
 * more rows.
 */
package com.belritix.designstudiolib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class CredentialBoxDAL extends BaseDBDAL {

    private static final String COLUMN_CREDENTIAL_SITE_KEY = "siteKey";
    private static final String COLUMN_CREDENTIAL_USER_KEY = "userKey";
    private static final String COLUMN_CREDENTIAL_PASSWORD = "password";
    private static final String COLUMN_CREDENTIAL_ID = "id";

    private static final String TABLE_NAME = "CredentialBox";
    public static final String QUERY_CREATE_TABLE =
            "CREATE TABLE "+TABLE_NAME+" ("+COLUMN_CREDENTIAL_ID+" INTEGER primary key, "+COLUMN_CREDENTIAL_SITE_KEY+" TEXT not null, "
                    +COLUMN_CREDENTIAL_USER_KEY+" TEXT not null, "
                    +COLUMN_CREDENTIAL_PASSWORD+" TEXT not null);";

    public CredentialBoxDAL(Context context) {
        super(context);
    }

    public String getPassword(String siteKey, String userKey) {
        String password = null;
        // Both keys are bound as arguments, so neither is spliced into the SQL text.
        Cursor cursor = getWritableDatabase().query(TABLE_NAME, new String[] {COLUMN_CREDENTIAL_PASSWORD}, COLUMN_CREDENTIAL_SITE_KEY + "=? AND " + COLUMN_CREDENTIAL_USER_KEY + "=?", new String[] {siteKey,userKey}, null, null, null);
        // Returns null when no row matches; with several matching rows only the first one the
        // cursor yields is used.
        if (cursor.moveToFirst()) {
            password = cursor.getString(0);
        }
        cursor.close();
        return password;
    }
    public boolean insert(String siteKey, String userKey, String password) {
        ContentValues values = new ContentValues(3);
        values.put(COLUMN_CREDENTIAL_SITE_KEY, siteKey);
        values.put(COLUMN_CREDENTIAL_USER_KEY, userKey);
        values.put(COLUMN_CREDENTIAL_PASSWORD, password);
        // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
        return getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
    }
    public boolean update(String siteKey, String userKey, String password) {
        boolean success = true;
        ContentValues values = new ContentValues(1);
        values.put(COLUMN_CREDENTIAL_PASSWORD, password);
        // Example: if no row has siteKey "a" with userKey "b", update reports 0 changed rows and
        // the result of insert becomes the return value; otherwise true is returned without
        // inserting.
        if (getWritableDatabase().update(TABLE_NAME, values, COLUMN_CREDENTIAL_SITE_KEY + "=? AND " + COLUMN_CREDENTIAL_USER_KEY + "=?",
                new String[] {siteKey,userKey}) == 0) {

            success = insert(siteKey, userKey, password);
        }
        return success;
    }


}

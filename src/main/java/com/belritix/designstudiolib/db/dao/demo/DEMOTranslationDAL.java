/*
 * Looks up UI translation codes for a language in the demo translation table, either all at once
 * as a map or one id at a time.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

import java.util.HashMap;

public class DEMOTranslationDAL extends BaseDemoDBDAL {

    private final static String TABLE_NAME = "DEMOTranslation";
    private final static String COLUMN_TRANSLATION_ID = "id";
    private final static String COLUMN_TRANSLATION_LANGCLSID = "langClsid";
    private final static String COLUMN_TRANSLATION_TRANSLATIONID = "translationId";
    private final static String COLUMN_TRANSLATION_CODE = "code";

    public DEMOTranslationDAL(Context context) {
        super(context);
    }

    public HashMap<String, String> getTranslations(String language) {
        SQLiteDatabase db = getOpenedDB();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_TRANSLATION_TRANSLATIONID, COLUMN_TRANSLATION_CODE}, COLUMN_TRANSLATION_LANGCLSID + " =?", new String[]{language}, null, null, null);
        HashMap<String, String> map = new HashMap<>();
        String code;
        String key;
        while (cursor.moveToNext()) {
            key = cursor.getString(0);
            code = cursor.getString(1);
            // Keyed by translationId; if a language has two rows with the same id, the later row
            // read wins. No matches give an empty map.
            map.put(key, code);
        }
        cursor.close();
        return map;
    }

    public String getCode(String language, String id) {
        // Drops the leading "translation" and the final character, so "translation42]" becomes
        // "42". An id shorter than twelve characters makes substring throw.
        id = id.substring("translation".length(), id.length() - 1);

        SQLiteDatabase db = getOpenedDB();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_TRANSLATION_CODE},
                COLUMN_TRANSLATION_TRANSLATIONID + "=? AND " + COLUMN_TRANSLATION_LANGCLSID + " =?", new String[]{id, language},
                null, null, null);
        // Stays null when no row matches both the id and the language.
        String code = null;
        if (cursor.moveToFirst()) {
            code = cursor.getString(0);
        }
        cursor.close();
        return code;
    }
}

/*
 * Lists the languages stored in the demo DEMOLanguageDescriptor table as Language objects, reading
 * each row's label and language class id by column position.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.Language;

import java.util.ArrayList;

public class DEMOLanguageDescriptorDAL extends BaseDemoDBDAL {

    public static final String TABLE_NAME = "DEMOLanguageDescriptor";
    public static final String COLUMN_LANGUAGEDESCRIPTOR_ID = "id";
    private static final String COLUMN_LANGUAGEDESCRIPTOR_LABEL = "label";
    private static final String COLUMN_LANGUAGEDESCRIPTOR_LANGCLSID = "lang_Clsid";

    public DEMOLanguageDescriptorDAL(Context context){
        super(context);
    }

    /**
     * Builds one Language per row, in unspecified order; an empty table gives an empty list.
     * Positions 1 and 2 assume the table's column order, and position 0 is not read.
     */
    public ArrayList<Language> getLanguages(){
        SQLiteDatabase db = getOpenedDB();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<Language> languages = new ArrayList<Language>(c.getCount());
        while(c.moveToNext()){
            Language language = new Language();
            language.setLabel(c.getString(1));
            language.setLanguageCLSID(c.getString(2));
            languages.add(language);
        }
        c.close();
        return languages;
    }
}

/*
 * Reads and inserts picture records in the demo DEMOPicture table. Each record pairs a PictureKey
 * value with an HDPictureKey value and is mapped to an LDPicture object.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.demo.LDPicture;

import java.util.ArrayList;

public class DEMOPictureKeyDAL extends BaseDemoDBDAL {

    private static final String TABLE_NAME = "DEMOPicture";
    private static final String COLUMN_PICTURE_ID = "Id";
    private static final String COLUMN_PICTURE_PICTUREKEY = "PictureKey";
    private static final String COLUMN_PICTURE_HDPICTUREKEY = "HDPictureKey";

    public DEMOPictureKeyDAL(Context context){
        super(context);
    }

    /**
     * Builds one LDPicture per row, in unspecified order. Positions 1 and 2 assume the table's
     * column order and go to the picture key and the HDPictureKey value.
     */
    public ArrayList<LDPicture> getAll(){
        SQLiteDatabase db = getOpenedDB();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<LDPicture> ldPictures = new ArrayList<LDPicture>(c.getCount());
        while(c.moveToNext()){
            LDPicture ldPicture = new LDPicture();
            ldPicture.setPictureKey(c.getString(1));
            ldPicture.setHbPictureKey(c.getString(2));
            ldPictures.add(ldPicture);
        }
        c.close();
        return ldPictures;
    }

    /**
     * Only the two key columns are written, so Id gets whatever the table definition gives it.
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
     */
    public long insert(LDPicture ldPicture){
        SQLiteDatabase db = getOpenedDB();
        ContentValues contentValues = new ContentValues(2);
        contentValues.put(COLUMN_PICTURE_PICTUREKEY, ldPicture.getPictureKey());
        contentValues.put(COLUMN_PICTURE_HDPICTUREKEY, ldPicture.getHbPictureKey());
        return db.insert(TABLE_NAME, null, contentValues);
    }
}

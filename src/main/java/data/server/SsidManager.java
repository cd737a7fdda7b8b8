package data.server;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes SSID rows through the ContentProvider. Cursors are always closed here once
 * converted to objects.
 */
public class SsidManager {

    private static Logger log = LoggerFactory.getLogger(SsidManager.class);

    /**
     * ContentResolver used to make queries to ContentProvider
     */
    private static ContentResolver _contentResolver;


    /**
     * Constructor
     * @param cr
     */
    public SsidManager(final ContentResolver cr)
    {
        _contentResolver = cr;
    }



    /**
     * return Ssid List get from database
     */
    public List<SsidDAO> getSsidList()
    {
        // Rows come back sorted by name in descending order.
        Cursor cursor = _contentResolver.query(AppContract.SsidContract.URI, AppContract.SSID_WITHALL_OBJECT ,
                null, null , "name desc");

        // The list must be built before the cursor is closed. A null cursor is passed on to
        // AppContractUtils as it is.
        List<SsidDAO> list = AppContractUtils.getSsidFromCursor(cursor);

        if(cursor != null) {
            cursor.close();
        }

        return list;
    }



    /**
     * getSsid find Ssid with selected id
     * @param _id id to find
     * @return found Ssid in database
     */
    public SsidDAO getSsid(long _id)
    {
        Cursor cursor = _contentResolver.query(AppContract.SsidContract.URI, AppContract.SSID_WITHALL_OBJECT ,
                "_id=\"" + _id + "\"", null , "name desc" );

        SsidDAO ssid = AppContractUtils.getFirstSsidFromCursor(cursor);

        if(cursor != null) {
            cursor.close();
        }

        return ssid;
    }


    /**
     * getSsid find Ssid with selected name
     * @param name of the searched ssid in database
     * @return found Ssid in database
     */
    public SsidDAO getSsidByName(String name)
    {
        Cursor cursor = _contentResolver.query(AppContract.SsidContract.URI, AppContract.SSID_WITHALL_OBJECT ,
                "name=?", new String[]{name} , "name desc" );

        SsidDAO ssid = AppContractUtils.getFirstSsidFromCursor(cursor);

        if(cursor != null) {
            cursor.close();
        }

        return ssid;
    }


    /**
     * createSsid create a new SSID in database
     * @param ssid new name of the ssid connection
     * @return created ssid
     */
    public SsidDAO createSsid(String ssid) {

        ContentValues cv = new ContentValues();

        cv.put("name", ssid);

        // A null URI means the insert did not produce a row, and the method then returns null.
        Uri rowIdUri = _contentResolver.insert(AppContract.SsidContract.URI, cv);

        SsidDAO created;
        if( rowIdUri == null) {
            log.debug("[create] rowIdUri is null!");
            created = null;
        } else {
            log.debug("[create] rowIdUri={}",rowIdUri.toString());
            // Reads the row back from the returned URI so the result carries the id assigned on
            // insert.
            Cursor cursor = _contentResolver.query(rowIdUri,null,null,null,null);
            // convert to Object
            created = AppContractUtils.getFirstSsidFromCursor(cursor);

            if(cursor != null) {
                cursor.close();
            }

        }
        return created;


    }


    /**
     * delete Ssid with selected id
     * @param _id id of the ssid to delete
     */
    public void delete(long _id) {

        // Deletes through the per-row URI rather than a where clause on the table URI.
        Uri rowIdUri = AppContract.SsidContract.buildSsidUri(_id);

        _contentResolver.delete(rowIdUri,null,null);
    }


    /**
     * delete all data in Ssid
     */
    public void deleteAll() {

        _contentResolver.delete(AppContract.SsidContract.URI,null,null);
    }


}

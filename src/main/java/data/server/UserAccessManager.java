package data.server;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes user access rows through the content provider. List and lookup queries sort
 * favorites first, then by most recent lastAccess.
 */
public class UserAccessManager {

    private static Logger log = LoggerFactory.getLogger(UserAccessManager.class);

    /**
     * ContentResolver used to make queries to ContentProvider
     */
    private static ContentResolver _contentResolver;

    /**
     * Variable for store selected acess user
     */
    private UserAccessDAO selectedAccess;

    /**
     * Constructor
     * @param cr
     */
    public UserAccessManager(final ContentResolver cr)
    {
        // The resolver field is static, so each new instance replaces the resolver used by every
        // existing instance.
        _contentResolver = cr;
    }


    /**
     * get selected user access
     */
    public UserAccessDAO getSelectedAccess() {
        // Held only in memory for this instance. It stays null until setSelectedAccess is called.
        return selectedAccess;
    }

    /**
     * Set Selected User Access
     * @param acess Selected UserAccess object
     */
    public void setSelectedAccess(UserAccessDAO acess) {
        selectedAccess = acess;
    }



    /**
     * return UserAccess List get from database
     */
    public List<UserAccessDAO> getUserAccessList()
    {
        Cursor cursor = _contentResolver.query(AppContract.UserAccessContract.URI, AppContract.USER_ACCESS_WITHALL_OBJECT ,
                null, null , "favorite desc, lastAccess desc");

        // The list is built before the cursor is closed. A null cursor is handed to the converter
        // as is.
        List<UserAccessDAO> list = AppContractUtils.getUserAccessFromCursor(cursor);

        if(cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * return Tydom UserAccess List get from database
     */
    public List<UserAccessDAO> getTydomUserAccessList()
    {

        List<UserAccessDAO> list;

        // A SecurityException from the Tydom query is printed and turned into an empty list
        // instead of being thrown.
        try {
            Cursor cursor = _contentResolver.query(AppContract.UserAccessContract.URI_TYDOM, AppContract.USER_ACCESS_WITHALL_OBJECT ,
                    null, null , "favorite desc, lastAccess desc");

            list = AppContractUtils.getUserAccessFromCursor(cursor);

            if (cursor != null) {
                cursor.close();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }




    /**
     * getUserAccess find UserAccess with selected id
     * @param _id id to find
     * @return found UserAccess in database
     */
    public UserAccessDAO getUserAccess(long _id)
    {
        // The id goes into the selection as a quoted literal, with no selection arguments.
        Cursor cursor = _contentResolver.query(AppContract.UserAccessContract.URI, AppContract.USER_ACCESS_WITHALL_OBJECT ,
                "_id=\"" + _id + "\"", null , "favorite desc, lastAccess desc" );

        UserAccessDAO userAccess = AppContractUtils.getFirstUserAccessFromCursor(cursor);

        if(cursor != null) {
            cursor.close();
        }

        return userAccess;
    }


    /**
     * getUserAccessByOldId find UserAccess with selected old id
     * @param old_uid old id to find
     * @return found UserAccess in database
     */
    public UserAccessDAO getUserAccessByOldId(long old_uid)
    {
        Cursor cursor = _contentResolver.query(AppContract.UserAccessContract.URI, AppContract.USER_ACCESS_WITHALL_OBJECT ,
                "old_uid=\"" + old_uid + "\"", null , "favorite desc, lastAccess desc" );

        // If several rows share old_uid, the sort order makes this return the favorite, most
        // recently accessed one.
        UserAccessDAO userAccess = AppContractUtils.getFirstUserAccessFromCursor(cursor);

        if(cursor != null) {
            cursor.close();
        }

        return userAccess;
    }


    /**
     * createUserAccess create a new UserAccess in database
     * @return created userAccess
     */
    public UserAccessDAO createUserAccess(
            Long old_uid,
            Long server_uid,
            String site_key,
            String site_label,
            String site_picture_key,
            String user_key,
            String user_name,
            String user_picture_key,
            Boolean easylifeEnabled,
            Boolean autoconnect,
            Boolean favorite,
            String password,
            Long lastAccess) {

        ContentValues cv = new ContentValues();

        // Putting a null value stores SQL NULL for that column, so every column is written on
        // insert.
        cv.put("old_uid", old_uid);
        cv.put("server_uid", server_uid);
        cv.put("site_key", site_key);
        cv.put("site_label", site_label);
        cv.put("site_picture_key", site_picture_key);
        cv.put("user_key", user_key);
        cv.put("user_name", user_name);
        cv.put("user_picture_key", user_picture_key);
        cv.put("easylifeEnabled", easylifeEnabled);
        cv.put("autoconnect", autoconnect);
        cv.put("favorite", favorite);
        cv.put("password", password);
        cv.put("lastAccess", lastAccess);




        Uri rowIdUri = _contentResolver.insert(AppContract.UserAccessContract.URI, cv);

        UserAccessDAO created;
        // A null URI means the insert failed, and null is returned.
        if( rowIdUri == null) {
            log.debug("[create] rowIdUri is null!");
            created = null;
        } else {
            log.debug("[create] rowIdUri={}",rowIdUri.toString());
            // The row is read back through the returned URI so that provider-assigned values such
            // as _id are included.
            Cursor cursor = _contentResolver.query(rowIdUri,null,null,null,null);
            // convert to Object
            created = AppContractUtils.getFirstUserAccessFromCursor(cursor);

            if(cursor != null) {
                cursor.close();
            }

        }
        return created;


    }


    /**
     * delete UserAccess with selected id
     * @param _id id of the accessuser to delete
     */
    public void delete(long _id) {

        Uri rowIdUri = AppContract.UserAccessContract.buildUserAccessUri(_id);

        // Deletes only the row addressed by the id URI.
        _contentResolver.delete(rowIdUri,null,null);
    }


    /**
     * delete all data in UserAccess
     */
    public void deleteAll() {

        // The base URI with no selection targets every user access row.
        _contentResolver.delete(AppContract.UserAccessContract.URI,null,null);
    }


    /**
     *
     * @param _id useraccess object primary key
     * @param old_uid
     * @param server_uid
     * @param site_key
     * @param site_label
     * @param site_picture_key
     * @param user_key
     * @param user_name
     * @param user_picture_key
     * @param easylifeEnabled
     * @param autoconnect
     * @param favorite
     * @param password
     * @param lastAccess
     */
    public void updateById(
            long _id,
            Long old_uid,
            Long server_uid,
            String site_key,
            String site_label,
            String site_picture_key,
            String user_key,
            String user_name,
            String user_picture_key,
            Boolean easylifeEnabled,
            Boolean autoconnect,
            Boolean favorite,
            String password,
            Long lastAccess) {

        // Null arguments leave their column untouched. For old_uid, server_uid and lastAccess,
        // zero or negative values are skipped as well, so this method can never set those columns
        // to 0. Booleans are written when false. For example, old_uid=0 with favorite=false
        // updates only favorite.
        ContentValues cv = new ContentValues();

        // Update all fields if we receive not null or 0 values as parameter
        if(old_uid!=null && old_uid > 0) {
            cv.put("old_uid", old_uid);
        }

        if(server_uid!=null && server_uid > 0) {
            cv.put("server_uid", server_uid);
        }

        if(site_key!=null) {
            cv.put("site_key", site_key);
        }

        if(site_label!=null) {
            cv.put("site_label", site_label);
        }

        if(site_picture_key!=null) {
            cv.put("site_picture_key", site_picture_key);
        }

        if(user_key!=null) {
            cv.put("user_key", user_key);
        }

        if(user_name!=null) {
            cv.put("user_name", user_name);
        }

        if(user_picture_key!=null) {
            cv.put("user_picture_key", user_picture_key);
        }

        if(easylifeEnabled!=null) {
            cv.put("easylifeEnabled", easylifeEnabled);
        }

        if(autoconnect!=null) {
            cv.put("autoconnect", autoconnect);
        }

        if(favorite!=null) {
            cv.put("favorite", favorite);
        }

        if(password!=null) {
            cv.put("password", password);
        }

        if(lastAccess!=null && lastAccess > 0) {
            cv.put("lastAccess", lastAccess);
        }

        Uri rowIdUri = AppContract.UserAccessContract.buildUserAccessUri(_id);

        _contentResolver.update(rowIdUri,cv,null,null);
    }



}

package data.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.belritix.business.app.UserAccessModel;

import core.provider.AppContract;
import core.provider.BaseCP;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ContentProvider helpers for the useraccess table. Callers using another authority only ever see
 * the view that hides the password.
 */
public class UserAccessCP extends BaseCP {


    private static Logger log = LoggerFactory.getLogger(UserAccessCP.class);

    /**
     * View of the useraccess table given to external apps, without the password content
     */
    private static final String EXTERNAL_USER_ACCESS_TABLE = "(SELECT _id, old_uid, server_uid, site_key, site_label, "
            + "site_picture_key, user_key, user_name, user_picture_key, easylifeEnabled, autoconnect, favorite, "
            + "NULL AS password, lastAccess, position FROM useraccess) AS useraccess";

    /**
     * Table to query for the requested uri
     */
    private static String tableFor(@NonNull Uri uri) {
        // Only the app's own authority reads the raw table. Any other authority gets the
        // password-free view.
        if (uri.getAuthority().equals(AppContract.CONTENT_URI.getAuthority())) {
            return "useraccess";
        }
        return EXTERNAL_USER_ACCESS_TABLE;
    }

    /**
     * Query for the selected uri table
     * @param db : SQLiteDatabase used for make the query
     * @param uri : uri requested corresponding to the table
     * @param projection : colums selection of the return data
     * @param selection : where condition
     * @param selectionArgs : arguments of the where condition
     * @param sortOrder : sort order for the result of the query
     * @return Cursor result of the query
     */
    public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // This table name is replaced below for external queries, so external callers never query
        // the raw table.
        queryBuilder.setTables("useraccess");

        log.debug("UserAccessCP *************************** ");
        log.debug("UserAccessCP uri.getAuthority : {}",uri.getAuthority());
        log.debug("UserAccessCP AppContract.getAuthority : {}",AppContract.CONTENT_URI.getAuthority());
        log.debug("UserAccessCP TYDOM.getAuthority : {}",AppContract.CONTENT_TYDOM_URI.getAuthority());

        boolean isExternalQuery = true;
        if (uri.getAuthority().equals(AppContract.CONTENT_URI.getAuthority())) {
            isExternalQuery = false;
        }


        log.debug("UserAccessCP isExternalQuery : {}", isExternalQuery);

        if (isExternalQuery) {
            queryBuilder.setTables(EXTERNAL_USER_ACCESS_TABLE);
        }

        // replace the password column by the user_name column when data is requested from an external app
        if (projection != null && isExternalQuery == true) {
            // projectionString is the same array as projection, so the caller's array is changed
            // in place and then passed to the query.
            String[] projectionString = projection;

            for (int i = 0; i < projection.length; i++) {
                if (projection[i].equals("password")) {
                    // An external request for password gets user_name in that column instead of an
                    // error for an unknown column.
                    projectionString[i] = "user_name";

                }
            }
        }

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

    }


    /**
     * Query for all content from User Access table with an additionnal condition on the _id field
     * @param db : SQLiteDatabase used for make the query
     * @param uri : uri requested
     * @param projection : colums selection of the return data
     * @param selection : where condition
     * @param selectionArgs : arguments of the where condition
     * @return Cursor result of the query
     */
    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri,
                                   String[] projection,
                                   String selection,
                                   String[] selectionArgs) {

        long _uid = AppContract.UserAccessContract.getUserAccessUid(uri);
        // The id from the URI is added to any selection the caller gave.
        String selectionWithId = completeSelection(selection, "_id", _uid);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Uses the same authority check as query, so external reads by id also go through the
        // password-free view.
        queryBuilder.setTables(tableFor(uri));
        return queryBuilder.query(db, projection, selectionWithId, selectionArgs, null, null, null);
    }

    /**
     * Insert data in UserAccess table
     * @param db : SQLiteDatabase used for make the query
     * @param values : values to insert
     * @return Uri corresponding to the new record inserted
     */
    public static Uri insert(SQLiteDatabase db, ContentValues values) {

        // Create a random ID value
        long _id = getRandomId();
        // Overwrites any _id the caller supplied with a random one. The ContentValues passed in
        // are changed.
        values.put("_id", _id);

        // Do the insert
        long uid = db.insert("useraccess", null, values);
        // SQLiteDatabase.insert returns -1 on failure, which is reported to the caller as a null
        // URI.
        if (uid != -1) {
            return AppContract.UserAccessContract.buildUserAccessUri(uid);
        }
        return null;


    }

    /**
     * delete by Uri
     */
    public static int delete(SQLiteDatabase db, @NonNull Uri uri) {
        long _id = AppContract.UserAccessContract.getUserAccessUid(uri);
        return delete(db,_id);
    }

    /**
     * delete by id
     */
    public static int delete(SQLiteDatabase db, long _id) {

        UserAccessModel.DeleteRow deleteRow = new UserAccessModel.DeleteRow(db);
        deleteRow.bind(_id);
        deleteRow.program.execute();
        return 1;
    }

    /**
     * delete all data from table
     */
    public static int deleteAll(SQLiteDatabase db) {

        db.delete("useraccess", null,null);
        return 1;

    }
    
    /**
     * Update UserAccess table by Uri
     * @param db : SQLiteDatabase used for make the query
     * @param uri : Uri requested
     * @param cv : ContentValues to update
     * @return Number of rows updated
     */
    public static int updateById(SQLiteDatabase db, @NonNull Uri uri, ContentValues cv) {
        // The id is a long parsed from the URI, so no selection arguments are needed.
        String whereClause = "_id="+ AppContract.UserAccessContract.getUserAccessUid(uri);

        return db.update("useraccess",
                cv,
                whereClause,
                null);
    }



}

/*
 * Serves the app's data through Android's ContentProvider interface by turning each request URI
 * into an integer route code with AppUriMatcher.match and handing the work to a per-table static
 * helper such as ServerCP, DeviceCP or FavoriteCP. onCreate builds the database helper, the
 * connection controller and AppContract. Every query, insert, delete and update then opens a
 * writable database into the shared db field (or oldDb for account routes) before the switch
 * dispatches. Write routes that report a change notify a contract URI so content observers reload,
 * and unmatched routes are logged and answered with null or 0.
 */
package core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belritix.lowlevel.R;

import core.database.AppSQLiteOpenHelper;

import data.account.AccountCP;
import data.account.FavoriteCP;
import data.account.SessionCP;
import data.device.ActionCP;
import data.device.DeviceCP;
import data.device.StateCP;
import data.scenario.ScenarioCP;
import data.server.ConnectionCP;
import data.server.ServerCP;
import data.server.ServerSsidCP;
import data.server.SsidCP;
import data.server.UserAccessCP;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.ConnectionServiceController;

/**
 * Each public entry point follows the same shape: open the database handle, switch on the route
 * code, call the matching helper, and for writes notify observers when the helper reports a row or
 * URI.
 */
public class AppContentProvider extends ContentProvider {
    //region ATTRIBUTS

    private final Logger log = LoggerFactory.getLogger(AppContentProvider.class);

    /**
     * Helper for the main database file "belritix_app.db". It is created in onCreate, so every
     * entry point relies on onCreate having run.
     */
    private AppSQLiteOpenHelper mOpenHelper;
    /**
     * Static, so a helper passed to setOldOpenHelper applies to every instance of this provider in
     * the process. While it is null, prepareOldDb falls back to the main helper and account routes
     * read the main database.
     */
    private static SQLiteOpenHelper mOldOpenHelper;

    /**
     * Reassigned by prepareDb at the start of every query, insert, delete and update, so the
     * helpers always receive the handle stored by the current call's prepareDb.
     */
    private SQLiteDatabase db;

    /**
     * Only the account routes 5 and 6 in query read this handle, after prepareOldDb has filled it.
     */
    private SQLiteDatabase oldDb;

    /**
     * Connection routes pass this controller to ConnectionCP instead of, or alongside, the
     * database: query 9 and 10, insert 9 and delete 10.
     */
    private ConnectionServiceController _connectionController;

    //endregion

    //region METHODES
    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database file is opened later, when prepareDb or
        // prepareOldDb calls getWritableDatabase.
        mOpenHelper = new AppSQLiteOpenHelper(getContext(), "belritix_app.db", null);
        _connectionController = new ConnectionServiceController(getContext());
        // Initialised here with the provider's context because the contract URIs used in the
        // notifyChange calls below come from AppContract.
        AppContract.init(getContext());
        // Returning true tells Android the provider loaded, so requests are routed to it.
        return true;
    }

    /**
     * Called before every dispatch; getWritableDatabase opens the file on first use and can create
     * or upgrade it through the helper.
     */
    private void prepareDb() {
        db = mOpenHelper.getWritableDatabase();
    }

    /**
     * Chooses the registered old helper when one exists, otherwise the main helper. With no old
     * helper, account queries use the same file as every other route.
     */
    private void prepareOldDb() {
        if (mOldOpenHelper != null) {
            oldDb = mOldOpenHelper.getWritableDatabase();
        } else {
            oldDb = mOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Passing null restores the fallback to the main helper for later account queries.
     */
    public static void setOldOpenHelper(SQLiteOpenHelper oldOpenHelper) {
        mOldOpenHelper = oldOpenHelper;
    }

    // The case values below are the route codes returned by AppUriMatcher.match
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // getCallingPackage exists only from API 19 (KITKAT). On older devices callingPackage
        // stays null and the log line shows null.
        String callingPackage = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            callingPackage = getCallingPackage();
        }
        // The authority is read from the provider_authority string resource and is used only in
        // the debug log line below.
        String authority = getContext().getResources().getString(R.string.provider_authority);
        log.debug("query '{}' with selection '{}' from {} authority {}", uri, selection, callingPackage, authority);
        Cursor cursor;
        // Route codes group by table: 1 to 14 for servers, user access, accounts, sessions,
        // connections and SSIDs, 20 to 22 for scenarios and favorites, and 100 to 121 for devices,
        // actions and states. In most pairs the even or lower code is the collection and the next
        // code is a single row.
        switch (AppUriMatcher.match(uri)) {
            case 1: {
                prepareDb();
                cursor = ServerCP.query(db, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 2: {
                prepareDb();
                cursor = ServerCP.queryById(db, uri, projection, selection, selectionArgs);
                break;
            }
            case 3: {
                prepareDb();
                cursor = UserAccessCP.query(db, uri, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 4: {
                prepareDb();
                cursor = UserAccessCP.queryById(db, uri, projection, selection, selectionArgs);
                break;
            }
            case 5: {
                // Accounts are the only routes read through oldDb, so they follow whichever helper
                // setOldOpenHelper registered.
                prepareOldDb();
                cursor = AccountCP.query(oldDb, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 6: {
                prepareOldDb();
                cursor = AccountCP.queryById(oldDb, uri, projection, selection, selectionArgs);
                break;
            }
            case 7: {
                prepareDb();
                cursor = SessionCP.query(db, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 8: {
                prepareDb();
                cursor = SessionCP.queryById(db, uri, projection, selection, selectionArgs);
                break;
            }
            case 9: {
                prepareDb();
                // prepareDb still runs here, but ConnectionCP is handed the controller rather than
                // the database.
                cursor = ConnectionCP.query(_connectionController, uri, projection, selection, selectionArgs);
                break;
            }
            case 10: {
                prepareDb();
                cursor = ConnectionCP.queryById(_connectionController, uri, projection, selection, selectionArgs);
                break;
            }
            case 11: {
                prepareDb();
                cursor = SsidCP.query(db, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 12: {
                prepareDb();
                cursor = SsidCP.queryById(db, uri, projection, selection, selectionArgs);
                break;
            }
            // Routes 13 and 14 both go to queryByServerId, even though delete treats 13 as the
            // whole server-SSID table and 14 as one entry.
            case 13: {
                prepareDb();
                cursor = ServerSsidCP.queryByServerId(db, uri, projection, selection, selectionArgs);
                break;
            }
            case 14: {
                prepareDb();
                cursor = ServerSsidCP.queryByServerId(db, uri, projection, selection, selectionArgs);
                break;
            }
            case 100: {
                prepareDb();
                cursor = DeviceCP.query(db, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 101: {
                prepareDb();
                cursor = DeviceCP.queryById(db, uri, projection, selection, selectionArgs);
                break;
            }
            case 110: {
                prepareDb();
                cursor = ActionCP.query(db, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 111: {
                prepareDb();
                cursor = ActionCP.queryById(db, uri, projection, selection, selectionArgs);
                break;
            }
            case 120: {
                prepareDb();
                cursor = StateCP.query(db, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 121: {
                prepareDb();
                cursor = StateCP.queryById(db, uri, projection, selection, selectionArgs);
                break;
            }
            // Scenarios have a query only for route 20. There is no by-id query route for them.
            case 20: {
                prepareDb();
                cursor = ScenarioCP.query(db, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 21: {
                prepareDb();
                cursor = FavoriteCP.query(db, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 22: {
                prepareDb();
                cursor = FavoriteCP.queryById(db, uri, projection, selection, selectionArgs);
                break;
            }

            // An unmatched URI returns a null cursor after a warning rather than throwing.
            default:
                log.warn("query {} not supported", uri);
                cursor = null;
                break;
        }

        return cursor;
    }

    /**
     * Returns the URI built by the table helper, or null when the route is not insertable or the
     * helper returns null. Observers are notified only on a non-null result.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        log.debug("insert {} with content values {}", uri, values);
        Uri resultUri = null;
        // The database is opened before the route is checked, so even an unsupported URI opens a
        // writable handle.
        prepareDb();
        switch (AppUriMatcher.match(uri)) {
            case 1: {
                resultUri = ServerCP.insert(db, values);
                if (resultUri != null) {
                    // The third argument asks for a network sync along with the observer
                    // notification. Server, user access, SSID and server-SSID inserts notify a
                    // fixed contract URI, while the other tables notify the returned row URI.
                    getContext().getContentResolver().notifyChange(AppContract.ServerContract.URI, null, true);
                }
                break;
            }
            case 3: {
                resultUri = UserAccessCP.insert(db, values);
                if (resultUri != null) {
                    getContext().getContentResolver().notifyChange(AppContract.UserAccessContract.URI, null, true);
                }
                break;
            }
            case 7: {
                // Sessions and the tables after them pass the request URI to the helper and notify
                // on the URI it returns, so observers of that URI or of its ancestors are told.
                resultUri = SessionCP.insert(db, uri, values);
                if (resultUri != null) {
                    getContext().getContentResolver().notifyChange(resultUri, null, true);
                }
                break;
            }
            case 9: {
                // Connection inserts go through the controller as well as the database and send no
                // change notification.
                resultUri = ConnectionCP.insert(db, _connectionController, values);
                break;
            }
            case 11: {
                resultUri = SsidCP.insert(db, values);
                if (resultUri != null) {
                    getContext().getContentResolver().notifyChange(AppContract.SsidContract.URI, null, true);
                }
                break;
            }
            case 13: {
                resultUri = ServerSsidCP.insert(db, values);
                if (resultUri != null) {
                    getContext().getContentResolver().notifyChange(AppContract.ServerContract.URI_SSID, null, true);
                }
                break;
            }
            case 100: {
                resultUri = DeviceCP.insert(db, uri, values);
                if (resultUri != null) {
                    getContext().getContentResolver().notifyChange(resultUri, null, true);
                }
                break;
            }
            case 110: {
                resultUri = ActionCP.insert(db, uri, values);
                if (resultUri != null) {
                    getContext().getContentResolver().notifyChange(resultUri, null, true);
                }
                break;
            }
            case 120: {
                resultUri = StateCP.insert(db, uri, values);
                if (resultUri != null) {
                    getContext().getContentResolver().notifyChange(resultUri, null, true);
                }
                break;
            }
            case 20: {
                resultUri = ScenarioCP.insert(db, uri, values);
                if (resultUri != null) {
                    getContext().getContentResolver().notifyChange(resultUri, null, true);
                }
                break;
            }
            case 21: {
                resultUri = FavoriteCP.insert(db, uri, values);
                if (resultUri != null) {
                    getContext().getContentResolver().notifyChange(resultUri, null, true);
                }
                break;
            }
            default:
                log.warn("insert {} not supported", uri);
                break;
        }
        return resultUri;
    }

    /**
     * Returns the count reported by the helper, or 0 for unsupported routes. The selection and
     * selectionArgs parameters are not passed to any helper, so the URI alone decides which rows
     * go.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        log.debug("delete {}", uri);
        prepareDb();
        switch (AppUriMatcher.match(uri)) {
            case 1: {
                // Route 1 clears the whole server table through deleteAll, and observers of the
                // server collection URI are notified only when at least one row was removed.
                result = ServerCP.deleteAll(db);
                if (result != 0) {
                    getContext().getContentResolver().notifyChange(AppContract.ServerContract.URI, null, true);
                }
                break;
            }
            case 2: {
                result = ServerCP.delete(db, uri);
                if (result != 0) {
                    getContext().getContentResolver().notifyChange(AppContract.ServerContract.URI, null, true);
                }
                break;
            }
            case 3: {
                result = UserAccessCP.deleteAll(db);
                if (result != 0) {
                    getContext().getContentResolver().notifyChange(AppContract.UserAccessContract.URI, null, true);
                }
                break;
            }
            case 4: {
                result = UserAccessCP.delete(db, uri);
                if (result != 0) {
                    getContext().getContentResolver().notifyChange(AppContract.UserAccessContract.URI, null, true);
                }
                break;
            }
            case 10: {
                // Connection deletes go through the controller and send no notification.
                result = ConnectionCP.delete(_connectionController, uri);
                break;
            }
            case 8: {
                result = SessionCP.delete(db, uri);
                if(result != 0) {
                    // The account uid is read from the request URI and used to rebuild that
                    // account's session collection URI, so lists scoped to the account are
                    // refreshed.
                    long accountUid = AppContract.AccountContract.getAccountUid(uri);
                    getContext().getContentResolver().notifyChange(AppContract.SessionContract.getUri(accountUid), null, true);
                }
                break;
            }
            case 11: {
                result = SsidCP.deleteAll(db);
                if (result != 0) {
                    getContext().getContentResolver().notifyChange(AppContract.SsidContract.URI, null, true);
                }
                break;
            }
            case 12: {
                result = SsidCP.delete(db, uri);
                if (result != 0) {
                    getContext().getContentResolver().notifyChange(AppContract.SsidContract.URI, null, true);
                }
                break;
            }
            case 13: {
                result = ServerSsidCP.deleteAll(db);
                if (result != 0) {
                    getContext().getContentResolver().notifyChange(AppContract.ServerContract.URI_SSID, null, true);
                }
                break;
            }
            case 14: {
                result = ServerSsidCP.delete(db, uri);
                if (result != 0) {
                    getContext().getContentResolver().notifyChange(AppContract.ServerContract.URI_SSID, null, true);
                }
                break;
            }
            case 20: {
                result = ScenarioCP.delete(db, uri);
                if (result != 0) {
                    long accountUid = AppContract.AccountContract.getAccountUid(uri);
                    getContext().getContentResolver().notifyChange(AppContract.ScenarioContract.getUri(accountUid), null, true);
                }
                break;
            }
            case 21: {
                result = FavoriteCP.delete(db, uri);
                if (result != 0) {
                    // Favorites notify the request URI itself rather than a rebuilt collection
                    // URI.
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                break;
            }
            case 100: {
                result = DeviceCP.delete(db, uri);
                if (result != 0) {
                    long accountUid = AppContract.AccountContract.getAccountUid(uri);
                    // Device, action and state deletes all notify the per-account collection URI
                    // built from the uid in the request URI.
                    getContext().getContentResolver().notifyChange(AppContract.DeviceContract.getUri(accountUid), null, true);
                }
                break;
            }
            case 110: {
                // Route 110 calls deleteAll for actions, so the request URI's account uid is used
                // only to pick the URI to notify.
                result = ActionCP.deleteAll(db);
                if (result != 0) {
                    long accountUid = AppContract.AccountContract.getAccountUid(uri);
                    getContext().getContentResolver().notifyChange(AppContract.ActionContract.getUri(accountUid), null, true);
                }
                break;
            }
            case 120: {
                result = StateCP.deleteAll(db);
                if (result != 0) {
                    long accountUid = AppContract.AccountContract.getAccountUid(uri);
                    getContext().getContentResolver().notifyChange(AppContract.StateContract.getUri(accountUid), null, true);
                }
                break;
            }

            default:
                // Unsupported routes answer 0 rows deleted.
                result = 0;
                log.warn("delete not supported {}", uri);
                break;
        }
        return result;
    }

    /**
     * Only routes 2, 4, 10, 120 and 121 are handled, and apart from route 10 no change
     * notification is sent from update.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        log.debug("update {}", uri);
        prepareDb();
        switch (AppUriMatcher.match(uri)) {
            case 2: {
                result = ServerCP.updateById(db, uri, values);
                break;
            }
            case 4: {
                result = UserAccessCP.updateById(db, uri, values);
                break;
            }
            case 10: {
                // Route 10 writes nothing to the database. It only notifies observers of the given
                // connection URI and reports one row as updated.
                getContext().getContentResolver().notifyChange(uri, null, true);
                result = 1;
                break;
            }
            // Routes 121 and 120 both call StateCP.updateById with the request URI, so the helper
            // decides what a collection URI updates.
            case 121: {
                result = StateCP.updateById(db, uri, values);
                break;
            }
            case 120: {
                result = StateCP.updateById(db, uri, values);
                break;
            }
            default:
                // Unsupported routes return 0 without writing.
                log.warn("update not supported");
                break;
        }
        return result;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns null for every URI, so callers asking for a MIME type get none from this
        // provider.
        return null;
    }

    //endregion

}

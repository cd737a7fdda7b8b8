/*
 * Reads and writes saved boxes (hostname, two ports, friendly name, uuid, flags, type and system
 * version) in the Box table of the main database, and copies them into a content provider.
 * Synchronous methods do the SQL, and AsyncTask inner classes run them off the UI thread and
 * report back through FavoriteBoxDALListener from onPostExecute on the main thread. Every insert
 * and update calls sync(), which reads all rows and, inside an RxJava Single, creates or updates a
 * matching server record through ServerManager; remove and removeByUuid do not call it. The schema
 * strings are also used by the open helper for creation and upgrades.
 */
package com.belritix.designstudiolib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.belritix.designstudiolib.R;

import data.server.ServerDAO;
import data.server.ServerManager;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import model.Box;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavoriteBoxDAL extends BaseDBDAL {

    private static Logger log = LoggerFactory.getLogger(FavoriteBoxDAL.class);

    private static final String COLUMN_BOX_ID = "id";
    private static final String COLUMN_BOX_HOSTNAME = "hostname";
    /**
     * The web-service port is stored as TEXT while the socket port is INTEGER, so readers parse
     * column 2 back with Integer.parseInt.
     */
    private static final String COLUMN_BOX_PORT_WEBSERVICE = "portWS";
    private static final String COLUMN_BOX_PORT_SOCKET = "portSocket";
    private static final String COLUMN_BOX_FRIENDLY_NAME = "friendly_name";
    private static final String COLUMN_UUID = "uuid";
    private static final String COLUMN_IS_FAVORITE = "is_favorite";
    private static final String COLUMN_AUTO_CONNECT = "auto_connect";
    private static final String COLUMN_BOX_TYPE = "box_type";
    private static final String COLUMN_SYSTEM_VERSION = "system_version";

    private static final String TABLE_NAME = "Box";
    /**
     * This column order fixes the positional indexes 0 to 9 that the readers use. The upgrade
     * statements append columns in the same order, so created and upgraded tables give the same
     * indexes.
     */
    public static final String QUERY_CREATE_TABLE =
            "CREATE TABLE "+TABLE_NAME+" ("+COLUMN_BOX_ID+" INTEGER primary key, "+COLUMN_BOX_HOSTNAME+" TEXT not null, "
                    +COLUMN_BOX_PORT_WEBSERVICE+" TEXT not null, "
                    +COLUMN_BOX_PORT_SOCKET+" INTEGER not null, "
                    +COLUMN_BOX_FRIENDLY_NAME+" TEXT not null, "
                    +COLUMN_UUID+" TEXT, "
                    +COLUMN_IS_FAVORITE+" INTEGER, "
                    +COLUMN_AUTO_CONNECT+" INTEGER, "
                    +COLUMN_BOX_TYPE+" INTEGER, "
                    +COLUMN_SYSTEM_VERSION+" INTEGER);";
    /**
     * The open helper runs statements 1 to 4 for databases at version 4 or lower and statements 5
     * and 6 for version 10 or lower.
     */
    public static final String QUERY_UPDATE_TABLE_1 = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_UUID+" TEXT";
    public static final String QUERY_UPDATE_TABLE_2 = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_IS_FAVORITE+" INTEGER";
    public static final String QUERY_UPDATE_TABLE_3 = "UPDATE "+TABLE_NAME+" SET "+COLUMN_IS_FAVORITE+" = 1 WHERE "+COLUMN_IS_FAVORITE+" = 0";
    public static final String QUERY_UPDATE_TABLE_4 = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_AUTO_CONNECT+" INTEGER";
    public static final String QUERY_UPDATE_TABLE_5 = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_BOX_TYPE+" INTEGER";
    public static final String QUERY_UPDATE_TABLE_6 = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_SYSTEM_VERSION+" INTEGER";

    public FavoriteBoxDAL(Context context) {
        super(context);
    }

    // Get all favorite boxes from database.
    public ArrayList<Box> getAll(boolean easylifeActivated) {
        Cursor cursor;
        // With easylifeActivated every row is returned; otherwise only rows whose is_favorite
        // equals 1 are returned.
        if (easylifeActivated) {
            cursor = getWritableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
        } else {
            cursor = getWritableDatabase().query(TABLE_NAME, null, COLUMN_IS_FAVORITE + "=?", new String[] {"1"}, null, null, null);
        }
        ArrayList<Box> boxList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Columns are read by position. The port text is parsed to int, which throws
            // NumberFormatException if it is not numeric. is_favorite and auto_connect become true
            // when above zero, and -1 is passed as the last Box argument.
            Box box = new Box(cursor.getInt(0), cursor.getString(1), Integer.parseInt(cursor.getString(2)), cursor.getInt(3), cursor.getString(4), cursor.getString(5),cursor.getInt(6) > 0, cursor.getInt(7) > 0, cursor.getInt(8), cursor.getInt(9),-1);
            boxList.add(box);
        }
        cursor.close();
        return boxList;
    }

    public Box getByUuid(String uuid) {
        Box box = null;
        // Returns null when no row has this uuid; if several do, only the first the cursor yields
        // is used.
        Cursor cursor = getWritableDatabase().query(TABLE_NAME, null, COLUMN_UUID + "=?", new String[] {uuid}, null, null, null);
        if (cursor.moveToNext()) {
            box = new Box(cursor.getInt(0), cursor.getString(1), Integer.parseInt(cursor.getString(2)), cursor.getInt(3), cursor.getString(4), cursor.getString(5),cursor.getInt(6) > 0, cursor.getInt(7) > 0, cursor.getInt(8), cursor.getInt(9),-1);
        }
        cursor.close();
        return box;
    }

    public Box getById(int id) {
        Box box = null;
        // The id is bound as a string argument; null is returned when no row has it.
        Cursor cursor = getWritableDatabase().query(TABLE_NAME, null, COLUMN_BOX_ID + "=?", new String[] {Integer.toString(id)}, null, null, null);
        if (cursor.moveToNext()) {
            box = new Box(cursor.getInt(0), cursor.getString(1), Integer.parseInt(cursor.getString(2)), cursor.getInt(3), cursor.getString(4), cursor.getString(5),cursor.getInt(6) > 0, cursor.getInt(7) > 0, cursor.getInt(8), cursor.getInt(9),-1);
        }
        cursor.close();
        return box;
    }

    // AsyncTask to get all favorite boxes from data base.
    public class getAllBoxesTask extends AsyncTask<Void, Void, ArrayList<Box>> {
        private boolean easylifeActivated;
        private FavoriteBoxDALListener listener;

        public getAllBoxesTask (FavoriteBoxDALListener listener, boolean easylifeActivated) {
            this.listener = listener;
            this.easylifeActivated = easylifeActivated;
        }
        @Override
        protected ArrayList<Box> doInBackground(Void... params) {
            // Runs on a background thread; the list it returns is handed to onPostExecute on the
            // main thread.
            return getAll(easylifeActivated);
        }

        @Override
        protected void onPostExecute(ArrayList<Box> boxList) {
            // With a null listener the boxes are fetched and then dropped.
            if (listener != null) {
                listener.fetchBoxes(boxList);
            }
        }
    }

    public void getAllBoxesAsync(FavoriteBoxDALListener listener, boolean easylifeActivated) {
        // A new task is made per call because an AsyncTask instance can be executed only once.
        new getAllBoxesTask(listener, easylifeActivated).execute();
    }

    /**
     * The constructor used picks the path. The Box form removes, inserts or updates that box, and
     * the raw-values form inserts a new row built from its fields.
     */
    public class InsertOrRemoveTask extends AsyncTask<Void, Void, Long> {
        private Box box;
        private String hostname;
        private int portWebService;
        private int portSocket;
        private String friendlyName;
        private boolean isFavorite;
        private boolean easylifeActivated;
        private int boxType;
        private int systemVersion;
        private FavoriteBoxDALListener listener;

        public InsertOrRemoveTask (FavoriteBoxDALListener listener, String hostname, int portWebService, int portSocket, String friendlyName, boolean isFavorite, int boxType, int systemVersion) {
            this.listener = listener;
            this.hostname = hostname;
            this.portWebService = portWebService;
            this.portSocket = portSocket;
            this.friendlyName = friendlyName;
            this.isFavorite = isFavorite;
            this.boxType = boxType;
            this.systemVersion = systemVersion;
        }
        public InsertOrRemoveTask (FavoriteBoxDALListener listener, Box box, boolean easylifeActivated) {
            this.listener = listener;
            this.box = box;
            this.easylifeActivated = easylifeActivated;
        }

        @Override
        protected Long doInBackground(Void... params) {
            if (box != null) {
                // With easylife on, a box with a non-empty uuid is removed, and any box not marked
                // favorite is removed. Otherwise a box with id 0 or below is inserted and the rest
                // are updated. Example: easylife on, uuid set and favorite true means removed;
                // easylife off, favorite true and id 0 means inserted.
                if ((easylifeActivated && box.getUuid() != null && !box.getUuid().isEmpty()) || !box.isFavorite()) {
                    remove(box);
                } else if (box.getId() <= 0) {
                    return insert(box);
                } else {
                    update(box);
                    // Remove and update end with null, so onPostExecute notifies no listener for
                    // them.
                    return null;
                }
            } else if (hostname != null && portWebService != 0 && portSocket != 0 && friendlyName != null) {
                // Inserts only when hostname and friendlyName are non-null and both ports are
                // non-zero; otherwise nothing is written and null is returned.
                return insert(hostname, portWebService, portSocket, friendlyName, isFavorite, boxType, systemVersion);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long id) {
            // A failed insert returns -1, which is not null, so the listener is still called with
            // id -1.
            if (listener != null && id != null) {
                if (box != null) {
                    box.setId(id.intValue());
                    listener.insertedBox(box, false);
                } else {
                    // The Box built for the raw-values path has no uuid, favorite true and
                    // auto-connect false, and it is reported with isRemote true; the Box path
                    // reports the caller's box with its new id and isRemote false.
                    box = new Box(id.intValue(), hostname, portWebService, portSocket, friendlyName, null, true, false, boxType, systemVersion,-1);
                    listener.insertedBox(box, true);
                }
            }
        }
    }

    public void insertAsync(FavoriteBoxDALListener listener, String hostname, int portWebService, int portSocket, String friendlyName, boolean isFavorite, int boxType, int systemVersion) {
        new InsertOrRemoveTask(listener, hostname, portWebService, portSocket, friendlyName, isFavorite,boxType, systemVersion).execute();
    }

    public void insertOrRemoveAsync(FavoriteBoxDALListener listener, Box box, boolean easylifeActivated) {
        new InsertOrRemoveTask(listener, box, easylifeActivated).execute();
    }

    /**
     * Zero ports take defaults: the web-service port becomes the DefaultPortWebService string
     * resource and the socket port becomes 8090, so a box with socket port 0 is stored with 8090.
     * The new row id, or -1 from SQLiteDatabase.insert, is returned after sync() has been started.
     */
    public long insert(Box box) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BOX_HOSTNAME, box.getHostname());
        values.put(COLUMN_BOX_PORT_WEBSERVICE, box.getPortWebService() == 0 ? context.getString(R.string.DefaultPortWebService) : "" + box.getPortWebService());
        values.put(COLUMN_BOX_PORT_SOCKET, box.getPortSocket() == 0 ? 8090 : box.getPortSocket());
        values.put(COLUMN_BOX_FRIENDLY_NAME, box.getFriendlyName());
        values.put(COLUMN_UUID, box.getUuid());
        values.put(COLUMN_IS_FAVORITE, box.isFavorite() ? 1 : 0);
        values.put(COLUMN_AUTO_CONNECT, box.getAutoConnect() ? 1 : 0);
        values.put(COLUMN_BOX_TYPE, box.getBoxType());
        values.put(COLUMN_SYSTEM_VERSION, box.getSystemVersion());
        long boxId = getWritableDatabase().insert(TABLE_NAME, null, values);
        // Insert into content provider
        sync();
        return boxId;
    }

    /**
     * Unlike insert(Box), ports are stored exactly as given with no defaults, and uuid and
     * auto_connect are left NULL.
     */
    private long insert(String hostname, int portWebService, int portSocket, String friendlyName, boolean isFavorite, int boxType, int systemVersion) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BOX_HOSTNAME, hostname);
        values.put(COLUMN_BOX_PORT_WEBSERVICE, "" + portWebService);
        values.put(COLUMN_BOX_PORT_SOCKET, portSocket);
        values.put(COLUMN_BOX_FRIENDLY_NAME, friendlyName);
        values.put(COLUMN_IS_FAVORITE, isFavorite ? 1 : 0);
        values.put(COLUMN_BOX_TYPE,boxType);
        values.put(COLUMN_SYSTEM_VERSION,systemVersion);
        long id = getWritableDatabase().insert(TABLE_NAME, null, values);
        // Insert into content provider
        sync();
        return id;
    }

    // AsyncTask to update a box into data base.
    public class UpdateTask extends AsyncTask<Void, Void, Box> {
        private int boxId;
        private String hostname;
        private String friendlyName;
        private int portWebService;
        private int portSocket;
        private FavoriteBoxDALListener listener;

        public UpdateTask (FavoriteBoxDALListener listener, int boxId, String hostname, String friendlyName, int portWebService, int portSocket) {
            this.listener = listener;
            this.boxId = boxId;
            this.hostname = hostname;
            this.portWebService = portWebService;
            this.portSocket = portSocket;
            this.friendlyName = friendlyName;
        }
        @Override
        protected Box doInBackground(Void... params) {
            // Only positive ids are written. The row is then read back with getById, so the
            // listener sees the stored values, including the defaults put in for zero ports.
            if (boxId > 0) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_BOX_HOSTNAME, hostname);
                values.put(COLUMN_BOX_PORT_WEBSERVICE, portWebService == 0 ? context.getString(R.string.DefaultPortWebService) : "" + portWebService);
                values.put(COLUMN_BOX_PORT_SOCKET, portSocket == 0 ? 8090 : portSocket);
                values.put(COLUMN_BOX_FRIENDLY_NAME, friendlyName);
                // Only hostname, both ports and friendly name change; uuid, flags, type and system
                // version keep their stored values.
                getWritableDatabase().update(TABLE_NAME, values, COLUMN_BOX_ID + "=?", new String[] {String.valueOf(boxId)});
                sync();
                return getById(this.boxId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Box box) {
            // Nothing is reported when the id was not positive or the row could not be read back.
            if (listener != null && box != null) {
                listener.updatedBox(box );
            }
        }
    }

    public void updateAsync(FavoriteBoxDALListener listener, int boxId, String hostname, String friendlyName, int portWebService, int portSocket) {
        new UpdateTask(listener, boxId, hostname, friendlyName, portWebService, portSocket).execute();
    }

    /**
     * Overwrites every column except id for the row with the box's id, using the same zero-port
     * defaults as insert. It returns true only when exactly one row changed, and sync() runs even
     * when none did.
     */
    public boolean update(Box box) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BOX_HOSTNAME, box.getHostname());
        values.put(COLUMN_BOX_PORT_WEBSERVICE, box.getPortWebService() == 0 ? context.getString(R.string.DefaultPortWebService) : "" + box.getPortWebService());
        values.put(COLUMN_BOX_PORT_SOCKET, box.getPortSocket() == 0 ? 8090 : box.getPortSocket());
        values.put(COLUMN_BOX_FRIENDLY_NAME, box.getFriendlyName());
        values.put(COLUMN_UUID, box.getUuid());
        values.put(COLUMN_IS_FAVORITE, box.isFavorite() ? 1 : 0);
        values.put(COLUMN_AUTO_CONNECT, box.getAutoConnect() ? 1 : 0);
        values.put(COLUMN_BOX_TYPE, box.getBoxType());
        values.put(COLUMN_SYSTEM_VERSION, box.getSystemVersion());
        boolean isSuccessfullyUpdate = getWritableDatabase().update(TABLE_NAME, values, COLUMN_BOX_ID + "=?", new String[] {String.valueOf(box.getId())}) == 1;
        sync();
        return isSuccessfullyUpdate;
    }

    /**
     * Deletes by id only; unlike insert and update it does not call sync().
     */
    public boolean remove(Box box) {
        boolean isSuccessfullyRemove = getWritableDatabase().delete(TABLE_NAME, COLUMN_BOX_ID + "= ?", new String[] {Integer.toString(box.getId())}) != 0;
        return isSuccessfullyRemove;
    }

    public boolean removeByUuid(Box box) {
        // Returns false without touching the database when the uuid is null; otherwise returns
        // true if at least one row with that uuid was deleted.
        return box.getUuid() != null && getWritableDatabase().delete(TABLE_NAME, COLUMN_UUID + "= ?", new String[]{box.getUuid()}) != 0;
    }

    public void sync() {
        try {
            // getAll(true) runs on the calling thread before the Single is built, so the table
            // read is synchronous; only the provider writes inside map run on the io scheduler,
            // with the observer called on the main thread. The caller does not wait for those
            // writes, and exceptions thrown while building or subscribing are printed.
            getObservable(getAll(true)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getSingleObserver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Single<String> getObservable(final ArrayList<Box> devList) {
        return Single.just(devList).map(new Function<ArrayList<Box>, String>() {
            @Override public String apply(ArrayList<Box> devList) throws Exception {
                // An empty or null list skips all provider work and still yields the result
                // string.
                if (devList != null && !devList.isEmpty()) {
                    ServerManager manager = new ServerManager(FavoriteBoxDAL.this.context.getContentResolver());
                    for(Box box : devList) {
                        // Demo boxes are never copied into the provider.
                        if (box.isDemo() == true)
                            continue;
                        // A server is looked up first by the box's uuid and, failing that, by its
                        // hostname as internal access.
                        ServerDAO server = manager.getServerByUuid(box.getUuid());
                        if (server == null) {
                            // If server has not been found with the uuid try to find it with the ip
                            server = manager.getServerByInternalAccess(box.getHostname());
                        }
                        // When neither lookup finds a server, one is created from the box with the
                        // friendly name passed twice. A found server is updated by its _id unless
                        // its localHostAddress is the string "DEMO", in which case it is left
                        // unchanged.
                        if (server == null)
                            manager.createServer(box.getUuid(), box.getFriendlyName(), box.getFriendlyName(), box.getHostname(), null, Integer.valueOf(box.getPortSocket()).longValue(), Integer.valueOf(box.getPortWebService()).longValue(), Integer.valueOf(box.getBoxType()).longValue(), Integer.valueOf(box.getSystemVersion()).longValue(), Integer.valueOf(box.getSoftwareType()).longValue(), box.isFavorite());
                        else if (! (server.localHostAddress() != null && server.localHostAddress().equals("DEMO")))
                            manager.updateById(server._id(), box.getUuid(), box.getFriendlyName(), box.getFriendlyName(), box.getHostname(), null, Integer.valueOf(box.getPortSocket()).longValue(), Integer.valueOf(box.getPortWebService()).longValue(), Integer.valueOf(box.getBoxType()).longValue(), Integer.valueOf(box.getSystemVersion()).longValue(), Integer.valueOf(box.getSoftwareType()).longValue(), box.isFavorite(), null);
                    }
                }
                // The string only reaches the observer, which logs it.
                return "SYNC OK";
            }
        });
    }

    /**
     * The observer logs the start and the result of each sync; onError has an empty body.
     */
    private SingleObserver<String> getSingleObserver() {
        return new SingleObserver<String>() {
            @Override public void onSubscribe(Disposable d) {
                log.debug("Sync user access to CP started...");
            }

            @Override public void onSuccess(String value) {
                log.debug("Sync user access to CP ended with value : {}", value);
            }

            @Override public void onError(Throwable e) {

            }
        };
    }

    /**
     * Called from onPostExecute on the main thread: fetchBoxes by getAllBoxesTask, updatedBox by
     * UpdateTask, and insertedBox by InsertOrRemoveTask, with isRemote true for the raw-values
     * path and false for the Box path.
     */
    public interface FavoriteBoxDALListener {
        void fetchBoxes(ArrayList<Box> boxList);
        void updatedBox(Box box);
        void insertedBox(Box box, boolean isRemote);
    }
}

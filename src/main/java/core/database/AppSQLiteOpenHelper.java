/*
 * Creates and migrates the app's SQLite schema at version 4 through the SQLiteOpenHelper
 * callbacks. A fresh database gets every table in onCreate, while an older one gets only the
 * tables added since its version in onUpgrade. Foreign-key enforcement is switched on after
 * creation and again on each writable open, since SQLite keeps that setting per connection. The
 * two creation paths repeat the same table definitions, so a schema change must be made in both.
 */
package core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSQLiteOpenHelper extends SQLiteOpenHelper {

    final private Logger log = LoggerFactory.getLogger(AppSQLiteOpenHelper.class);

    public static final String DB_NAME = "belritix_app.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file runs onCreate
     * and a lower stored value runs onUpgrade. Raising it needs a matching oldV block in onUpgrade
     * and the same tables in onCreate.
     */
    public static final int DB_VERSION = 4;

    /**
     * The version is fixed to DB_VERSION; the name and cursor factory go straight to the
     * framework.
     */
    public AppSQLiteOpenHelper(final Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        log.info("DATABASE AppSQLiteOpenHelper onCreate");
		
		// A plain INTEGER PRIMARY KEY, used here and in server and useraccess, aliases the rowid,
		// so ids of deleted rows can be reused. Tables declared AUTOINCREMENT never reuse an id.
		db.execSQL("CREATE TABLE ssid (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY,\n"
                + "    name TEXT NOT NULL,\n"
                + "    priorized_server_uid INTEGER DEFAULT -1\n"                         
                + ")");
		
		// The port defaults 8090 and 8443 fill rows inserted without ports; pinned and lastAccess
		// default to 0.
		db.execSQL("CREATE TABLE server (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY,\n"
                + "    uuid TEXT,\n"
                + "    customLabel TEXT,\n"
                + "    hostName TEXT,\n"
                + "    localHostAddress TEXT,\n"
                + "    distantHostAddress TEXT,\n"
                + "    distantPortSocket INTEGER DEFAULT 8090,\n"
                + "    distantPortWebService INTEGER DEFAULT 8443,\n"
                + "    hardwareType INTEGER,\n"
                + "    osType INTEGER,\n"
                + "    softwareType INTEGER,\n"
                + "    pinned INTEGER DEFAULT 0,\n"     
                + "    lastAccess INTEGER DEFAULT 0\n"                  
                + ")");
		
		// Both uid columns default to -1, so a row inserted without them holds -1 rather than
		// NULL.
		db.execSQL("CREATE TABLE serverssid (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                + "    server_uid INTEGER DEFAULT -1,\n"  
                + "    ssid_uid INTEGER DEFAULT -1,\n"  
                + "    connection_type TEXT\n"                               
                + ")");

        // old_uid and server_uid also default to -1; site_key and user_key are required.
        db.execSQL("CREATE TABLE useraccess (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY,\n"          
                + "    old_uid INTEGER DEFAULT -1,\n"
                + "    server_uid INTEGER DEFAULT -1,\n"
                + "    site_key TEXT NOT NULL,\n"                      
                + "    site_label TEXT,\n"
                + "    site_picture_key TEXT,\n"
                + "    user_key TEXT NOT NULL,\n"
                + "    user_name TEXT,\n"
                + "    user_picture_key TEXT,\n"
                + "    easylifeEnabled INTEGER DEFAULT 0,\n"
                + "    autoconnect INTEGER DEFAULT 0,\n"
                + "    favorite INTEGER DEFAULT 0,\n"
                + "    password TEXT,\n"
                + "    position INTEGER,\n"                          
                + "    lastAccess INTEGER DEFAULT 0\n"                          
                + ")");

        // Holds the same site and user fields as useraccess plus server_uuid and text host and
        // port fields, but has no lastAccess, old_uid or server_uid.
        db.execSQL("CREATE TABLE account (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                + "    site_key TEXT NOT NULL,\n"
                + "    site_label TEXT,\n"
                + "    site_picture_key TEXT,\n"
                + "    user_key TEXT NOT NULL,\n"
                + "    user_name TEXT,\n"
                + "    user_picture_key TEXT,\n"
                + "    server_uuid TEXT,\n"
                + "    easylifeEnabled INTEGER DEFAULT 0,\n"
                + "    autoconnect INTEGER DEFAULT 0,\n"
                + "    favorite INTEGER DEFAULT 0,\n"
                + "    internalAccess TEXT,\n"
                + "    externalAccess TEXT,\n"
                + "    externalPort TEXT,\n"
                + "    password TEXT,\n"
                + "    position INTEGER\n"
                + ")");

        // Every column is NOT NULL, so an insert must supply all of them, the ports included as
        // text.
        db.execSQL("CREATE TABLE session (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                + "    account_uid INTEGER NOT NULL,\n"
                + "    networkAccessType TEXT NOT NULL,\n"
                + "    hostname TEXT NOT NULL,\n"
                + "    portWS TEXT NOT NULL,\n"
                + "    portSocket TEXT NOT NULL,\n"
                + "    sessionKey TEXT NOT NULL\n"
                + ")");

        // The flag columns are integers defaulting to 0, while last_exec and next_exe_date are
        // stored as TEXT.
        db.execSQL("CREATE TABLE scenario (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                + "    account_uid INTEGER NOT NULL,\n"
                + "    site_key TEXT NOT NULL,\n"
                + "    user_key TEXT,\n"
                + "    activated INTEGER DEFAULT 0,\n"
                + "    disable_auth INTEGER DEFAULT 0,\n"
                + "    enable_auth INTEGER DEFAULT 0,\n"
                + "    label TEXT NOT NULL,\n"
                + "    last_exec TEXT,\n"
                + "    next_exe_date TEXT,\n"
                + "    picture_key TEXT,\n"
                + "    resume TEXT,\n"
                + "    scenario_clsid TEXT,\n"
                + "    scenario_key TEXT,\n"
                + "    start_type TEXT,\n"
                + "    trigger_key TEXT,\n"
                + "    favorite INTEGER DEFAULT 0,\n"
                + "    livingScenario INTEGER DEFAULT 0,\n"
                + "    visible INTEGER DEFAULT 0,\n"
                + "    outdated INTEGER DEFAULT 0\n"                
                + ")");

        // device_key and device_clsid are required; alarm and feedback_enabl default to 0.
        db.execSQL("CREATE TABLE device (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                + "    account_uid INTEGER NOT NULL,\n"
                + "    device_key TEXT NOT NULL,\n"
                + "    device_clsid TEXT NOT NULL,\n"
                + "    room_label TEXT,\n"                
                + "    category_clsid TEXT,\n"
                + "    label TEXT,\n"
                + "    picture_key TEXT,\n"
                + "    prot_clsid TEXT,\n"
                + "    alarm INTEGER DEFAULT 0,\n"
                + "    feedback_enabl INTEGER DEFAULT 0\n"
                + ")");
		
		// Must match the favorite table that onUpgrade adds for databases older than version 2.
		db.execSQL("CREATE TABLE favorite (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                + "    access_uid INTEGER NOT NULL,\n"
                + "    target_key TEXT NOT NULL,\n"
                + "    target_type TEXT NOT NULL,\n"
                + "    position INTEGER\n"
                + ")");

        // Must match the definition in onUpgrade's version-3 block, as must state below.
        db.execSQL("CREATE TABLE device_action (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                + "    prop_clsid TEXT,\n"
                + "    action_clsid TEXT NOT NULL,\n"
                + "    label TEXT,\n"
                + "    device_id INTEGER NOT NULL"
                + ")");

        db.execSQL("CREATE TABLE state (\n"
                + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                + "    state_clsid TEXT NOT NULL,\n"
                + "    type TEXT,\n"
                + "    value TEXT,\n"
                + "    unit TEXT,\n"
                + "    device_id INTEGER NOT NULL"
                + ")");
				
		// Turns on foreign-key enforcement for this connection; onOpen repeats it because the
		// setting is not kept in the file.
		db.execSQL("PRAGMA foreign_keys=1");		
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=1");
        }
    }

    /**
     * The blocks are cumulative and run in ascending order: from version 1 all three run, from 2
     * the last two, and from 3 only the version-4 block. account, session, scenario and device are
     * never created here, so an upgraded file must already have them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        log.info("DATABASE AppSQLiteOpenHelper onUpgrade from {} to {}", oldV, newV);

        // Version 2 added favorite.
        if (oldV < 2) {
            db.execSQL("CREATE TABLE favorite (\n"
                    + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                    + "    access_uid INTEGER NOT NULL,\n"
                    + "    target_key TEXT NOT NULL,\n"
                    + "    target_type TEXT NOT NULL,\n"
                    + "    position INTEGER\n"
                    + ")");
        }
     
        // Version 3 added server, useraccess, device_action and state, with the same columns as
        // onCreate.
        if (oldV < 3) {
            db.execSQL("CREATE TABLE server (\n"
                    + "    _id INTEGER NOT NULL PRIMARY KEY,\n"
                    + "    uuid TEXT,\n"
                    + "    customLabel TEXT,\n"
                    + "    hostName TEXT,\n"
                    + "    localHostAddress TEXT,\n"
                    + "    distantHostAddress TEXT,\n"
                    + "    distantPortSocket INTEGER DEFAULT 8090,\n"
                    + "    distantPortWebService INTEGER DEFAULT 8443,\n"
                    + "    hardwareType INTEGER,\n"
                    + "    osType INTEGER,\n"
                    + "    softwareType INTEGER,\n"
                    + "    pinned INTEGER DEFAULT 0,\n"     
                    + "    lastAccess INTEGER DEFAULT 0\n"                  
                    + ")");

            db.execSQL("CREATE TABLE useraccess (\n"
                    + "    _id INTEGER NOT NULL PRIMARY KEY,\n"
                    + "    old_uid INTEGER DEFAULT -1,\n"   
                    + "    server_uid INTEGER DEFAULT -1,\n"       
                    + "    site_key TEXT NOT NULL,\n"                      
                    + "    site_label TEXT,\n"
                    + "    site_picture_key TEXT,\n"
                    + "    user_key TEXT NOT NULL,\n"
                    + "    user_name TEXT,\n"
                    + "    user_picture_key TEXT,\n"
                    + "    easylifeEnabled INTEGER DEFAULT 0,\n"
                    + "    autoconnect INTEGER DEFAULT 0,\n"
                    + "    favorite INTEGER DEFAULT 0,\n"
                    + "    password TEXT,\n"
                    + "    position INTEGER,\n"
                    + "    lastAccess INTEGER DEFAULT 0\n"                    
                    + ")");

            db.execSQL("CREATE TABLE device_action (\n"
                    + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                    + "    prop_clsid TEXT,\n"
                    + "    action_clsid TEXT NOT NULL,\n"
                    + "    label TEXT,\n"
                    + "    device_id INTEGER NOT NULL"
                    + ")");

            db.execSQL("CREATE TABLE state (\n"
                    + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                    + "    state_clsid TEXT NOT NULL,\n"
                    + "    type TEXT,\n"
                    + "    value TEXT,\n"
                    + "    unit TEXT,\n"
                    + "    device_id INTEGER NOT NULL"
                    + ")");
        }
        
        
        // Version 4 added ssid and serverssid; a later version needs its own block after this one.
        if (oldV < 4) {
            db.execSQL("CREATE TABLE ssid (\n"
                    + "    _id INTEGER NOT NULL PRIMARY KEY,\n"
                    + "    name TEXT NOT NULL,\n"
                    + "    priorized_server_uid INTEGER DEFAULT -1\n" 
                    + ")");
            
            db.execSQL("CREATE TABLE serverssid (\n"
                    + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
                    + "    server_uid INTEGER DEFAULT -1,\n"  
                    + "    ssid_uid INTEGER DEFAULT -1,\n"  
                    + "    connection_type TEXT\n"                               
                    + ")");
        	           
        }
    }
}

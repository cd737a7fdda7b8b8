/*
 * Table-level handlers for the session table, called with an open SQLiteDatabase. query and
 * queryById read through SQLiteQueryBuilder, and insert maps the new row id to a session URI. The
 * delete overloads either remove one row through SessionModel's DeleteRow statement or clear the
 * whole table. Ids are parsed out of content URIs by AppContract.
 */
package data.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.belritix.business.account.SessionModel;

import core.provider.AppContract;
import core.provider.BaseCP;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionCP extends BaseCP {

	private static Logger log = LoggerFactory.getLogger(SessionCP.class);

	/* ###########################################################################
	Information Helper
	########################################################################### */

	public static Cursor query(SQLiteDatabase database, String [] projection, String selection, String [] args, String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("session");

		return queryBuilder.query(database, projection, selection, args, null, null, sortOrder);
	}

	public static Cursor queryById(SQLiteDatabase database, @NonNull Uri uri, String [] projection, String selection, String [] args) {

		/* Where Clause */
		selection = completeSelection(selection, "session._ID", AppContract.SessionContract.getSessionUid(uri));

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("session");

		return queryBuilder.query(database, projection, selection, args, null, null, null);
	}

	public static Uri insert(SQLiteDatabase database, @NonNull Uri uri, ContentValues values) {
		// The account id is used only to build the returned URI; the stored account_uid comes from
		// values.
		long account_uid = AppContract.AccountContract.getAccountUid(uri);
		long session_uid = database.insert("session", null, values);
		log.debug("insert session session_uid={}", session_uid);
		// A -1 from insert means no row was written and becomes a null URI. Session 7 under
		// account 2 becomes getSessionUri(2, 7).
		return (session_uid != -1) ? AppContract.SessionContract.getSessionUri(account_uid, session_uid) : null;
	}

	public static int delete(SQLiteDatabase database, @NonNull Uri uri) {
		// Delegates to the long overload with the session id parsed from the URI, so only that row
		// is targeted.
		return delete(database, AppContract.SessionContract.getSessionUid(uri));
	}

	public static int delete(SQLiteDatabase database,  long session_uid) {
		log.debug("delete session session_uid={}", session_uid);

		SessionModel.DeleteRow deleteRow = new SessionModel.DeleteRow(database);
		// bind must come before execute so the statement carries the session id.
		deleteRow.bind(session_uid);
		deleteRow.program.execute();

		return 1;
	}

	public static int deleteAll(SQLiteDatabase database) {
		log.debug("delete all");
		// A null where clause removes every session row for all accounts; the method returns 1
		// regardless of the row count.
		database.delete("session", null, null);
		return 1;
	}


}

/*
 * Table-level handlers for the favorite table, called with an open SQLiteDatabase. query and
 * queryById read through SQLiteQueryBuilder, insert turns the new row id into a favorite URI, and
 * delete clears an account's favorites through FavoriteModel's DeleteAllForAccoundId statement.
 * Account and favorite ids are parsed out of content URIs by AppContract.
 */
package data.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.belritix.business.account.FavoriteModel;

import core.provider.AppContract;
import core.provider.BaseCP;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavoriteCP extends BaseCP {

	private static Logger log = LoggerFactory.getLogger(FavoriteCP.class);

	/* ###########################################################################
	Information Helper
	########################################################################### */

	public static Cursor query(SQLiteDatabase database, String [] projection, String selection, String [] args, String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("favorite");

		return queryBuilder.query(database, projection, selection, args, null, null, sortOrder);
	}

	public static Cursor queryById(SQLiteDatabase database, @NonNull Uri uri, String [] projection, String selection, String [] args) {

		/* Where Clause */
		selection = completeSelection(selection, "favorite._ID", AppContract.FavoriteContract.getFavoriteUid(uri));

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("favorite");

		return queryBuilder.query(database, projection, selection, args, null, null, null);
	}

	public static Uri insert(SQLiteDatabase database, @NonNull Uri uri, ContentValues values) {
		// The account id from the URI is used only to build the returned URI; the stored
		// access_uid comes from values.
		long account_uid = AppContract.AccountContract.getAccountUid(uri);
		long favorite_uid = database.insert("favorite", null, values);
		log.debug("insert favorite favorite_uid={}", favorite_uid);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI. A row id of 12
		// under account 3 becomes getFavoriteUri(3, 12).
		return (favorite_uid != -1) ? AppContract.FavoriteContract.getFavoriteUri(account_uid, favorite_uid) : null;
	}

	public static int delete(SQLiteDatabase database, @NonNull Uri uri) {
		// Only the account id is read from the URI, so every favorite of that account is removed.
		return deleteAllForAccount(database, AppContract.AccountContract.getAccountUid(uri));
	}

	public static int deleteAllForAccount(SQLiteDatabase database,  long account_uid) {
		log.debug("delete favorite account_uid={}", account_uid);

		FavoriteModel.DeleteAllForAccoundId deleteAll = new FavoriteModel.DeleteAllForAccoundId(database);
		// bind must come before execute so the statement carries the account id.
		deleteAll.bind(account_uid);
		deleteAll.program.execute();

		// Returns 1 without counting the deleted rows.
		return 1;
	}

}

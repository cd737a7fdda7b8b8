package data.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import core.provider.AppContract;
import core.provider.BaseCP;

/**
 * Query helpers for the Site table, which holds the account rows.
 */
public class AccountCP extends BaseCP {

	/**
	 * Get all accounts
	 * 
	 * @param db Database
	 * @param projection the list of columns to be returned
	 * @param selection SELECT statement
	 * @param selectionArgs Select arguments
	 * @param sortOrder Sort order
	 * @return Cursor containing all rows found
	 */
	public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables("Site");

		// No grouping or having is applied; rows come in the caller's sortOrder, or in no set
		// order when it is null.
		return sqb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Returns an account by ID.
	 * @param db Database
	 * @param uri content://[authority]/[account_table]/[pk] where pk is the target site_id.
	 * @param projection the list of columns to be returned
	 * @param selection SELECT statement
	 * @param selectionArgs Select arguments
	 * @return the cursor
	 */
	public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection,
			String[] selectionArgs) {

		// The site_id taken from the URI is combined with the caller's selection by
		// completeSelection.
		long accountUid = AppContract.AccountContract.getAccountUid(uri);
		selection = completeSelection(selection, "site_id", accountUid);

		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables("Site");

		// No sort order is applied here, unlike query().
		return sqb.query(db, projection, selection, selectionArgs, null, null, null);
	}
}

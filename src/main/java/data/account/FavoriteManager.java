/*
 * Reads and writes favorites through a ContentResolver. Reads send a projection and an optional
 * selection to AppContract URIs, then hand the cursor to AppContractUtils for mapping and close
 * it. Writes go through insert or delete on account-scoped URIs. The resolver is a static field,
 * so every instance uses the one passed to the most recent constructor call, and no method works
 * before some instance has been created.
 */
package data.account;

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
 * Manager utility for 'Favorite' entity in CP
 */
public class FavoriteManager {

	private static Logger log = LoggerFactory.getLogger(FavoriteManager.class);

	/* ###########################################################################
	Variables
	########################################################################### */

	private static ContentResolver _contentResolver;

	/* ###########################################################################
	Methods
	########################################################################### */

	public FavoriteManager(ContentResolver contentResolver) {
		_contentResolver = contentResolver;
	}

	public List<FavoriteDAO> getFavoriteList(long accountId) {
		Uri uriFavorites = AppContract.FavoriteContract.getUri(accountId);
		Cursor cursor = _contentResolver.query(uriFavorites, AppContract.FAVORITE_WITHALL_OBJECT, null, null, null);
		List<FavoriteDAO> favorites = AppContractUtils.getFavoriteFromCursor(cursor);
		// The cursor is closed only after mapping, since the mapped objects are read out of it
		// first; a null cursor skips the close.
		if (cursor != null)
			cursor.close();
		return favorites;
	}

    public List<FavoriteDAO> getTydomFavoriteList(long accountId) {
        List<FavoriteDAO> favorites;
        // A SecurityException from the Tydom URI query yields an empty list instead of
        // propagating.
        try {
            Uri uriFavorites = AppContract.FavoriteContract.getTydomUri(accountId);
            Cursor cursor = _contentResolver.query(uriFavorites, AppContract.FAVORITE_WITHALL_OBJECT, null, null, null);
            favorites = AppContractUtils.getFavoriteFromCursor(cursor);
            if (cursor != null)
                cursor.close();
        } catch (SecurityException e) {
            e.printStackTrace();
            favorites = new ArrayList<>();
        }
        return favorites;
    }

	public FavoriteDAO getFavorite(long favoriteId) {
		// The id is embedded in the selection as a quoted literal rather than passed through
		// selection args.
		Cursor cursor = _contentResolver.query(AppContract.FavoriteContract.URI,
				AppContract.FAVORITE_WITHALL_OBJECT,
				"favorite._ID=\"" + favoriteId + "\"",
				null,
				null);
		FavoriteDAO favorite = AppContractUtils.getFirstFavoriteFromCursor(cursor);
		if (cursor != null)
			cursor.close();
		return favorite;
	}

	/**
	 * Matches on both the account and the key. String.valueOf turns a null key into the text
	 * "null", so a null key is compared against a stored key of "null" instead of failing.
	 */
	public FavoriteDAO getFavoriteByIds(long account_uid, String target_key) {
		/* Double quotes inside the key are doubled so the quoted value cannot be broken out of */
		Cursor cursor = _contentResolver.query(AppContract.FavoriteContract.URI,
				AppContract.FAVORITE_WITHALL_OBJECT,
				"access_uid=\"" + account_uid +
						"\" AND target_key=\"" + String.valueOf(target_key).replace("\"", "\"\"") + "\"",
				null,
				null);
		FavoriteDAO favorite = AppContractUtils.getFirstFavoriteFromCursor(cursor);
		if (cursor != null)
			cursor.close();
		return favorite;
	}

	/**
	 * Inserts under the account's favorite folder URI, then queries the returned row URI to read
	 * back the stored row with its new _id. Returns null when the insert yields no URI.
	 */
	public FavoriteDAO createFavorite(long account_uid, String targetKey, String targetType, long position) {
		/* *** Insert an item using ContentProvider *** */
		ContentValues favoriteValues = new ContentValues();
		favoriteValues.put("access_uid", account_uid);
		favoriteValues.put("target_key", targetKey);
		favoriteValues.put("target_type", targetType);
		favoriteValues.put("position", position);
		Uri favoriteFolderUri = AppContract.FavoriteContract.getUri(account_uid);
		Uri favoriteIdUri = _contentResolver.insert(favoriteFolderUri, favoriteValues);
		FavoriteDAO favorite = null;
		if (favoriteIdUri == null) {
			log.debug("[create] favoriteIdUri is null!");
		} else {
			log.debug("[create] favoriteIdUri={}", favoriteIdUri.toString());
			/* Get created object */
			Cursor cursor = _contentResolver.query(favoriteIdUri, null, null, null, null);
			favorite = AppContractUtils.getFirstFavoriteFromCursor(cursor);
			if (cursor != null)
				cursor.close();
		}
		return favorite;
	}

	public void delete(long account_uid, long favoriteId) {
		// Builds a URI naming both the account and the favorite, then asks the resolver to delete
		// it.
		Uri uri = AppContract.FavoriteContract.getFavoriteUri(account_uid, favoriteId);
		_contentResolver.delete(uri, null, null);
	}

	public void deleteAll(long accountId) {
		// Uses the account's folder URI with no selection.
		Uri uri = AppContract.FavoriteContract.getUri(accountId);
		_contentResolver.delete(uri, null, null);
	}
}

/*
 * Reads and writes sessions through a ContentResolver. Reads query AppContract session URIs and
 * map the cursors with AppContractUtils, createSession inserts a row and reads it back, and delete
 * removes one session through a URI naming both the account and the session. The resolver is kept
 * in a static field, so the latest constructor call sets it for all instances, and methods need an
 * instance to have been created first.
 */
package data.account;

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
 * Manager utility for 'Session' entity in CP
 */
public class SessionManager {

	private static Logger log = LoggerFactory.getLogger(SessionManager.class);

	/* ###########################################################################
	Variables
	########################################################################### */

	private static ContentResolver _contentResolver;

	/* ###########################################################################
	Methods
	########################################################################### */

	public SessionManager(ContentResolver contentResolver) {
		_contentResolver = contentResolver;
	}

	public List<SessionDAO> getSessionList() {
		Uri uriSessions = AppContract.SessionContract.URI;
		// Queries the session root URI with no selection, rather than a URI scoped to one account.
		Cursor cursor = _contentResolver.query(uriSessions, AppContract.SESSION_WITHALL_OBJECT, null, null, null);
		List<SessionDAO> sessions = AppContractUtils.getSessionsFromCursor(cursor);
		if (cursor != null)
			cursor.close();
		return sessions;
	}

	public SessionDAO getSession(long sessionId) {

		// The id is embedded in the selection as a quoted literal rather than passed through
		// selection args.
		Cursor cursor = _contentResolver.query(AppContract.SessionContract.URI,
				AppContract.SESSION_WITHALL_OBJECT,
				"session._ID=\"" + sessionId + "\"",
				null,
				null);
		SessionDAO session = AppContractUtils.getFirstSessionFromCursor(cursor);
		if (cursor != null)
			cursor.close();
		return session;
	}

	/**
	 * The ContentValues keys use the session column names, and the insert goes to the account's
	 * session folder URI. Returns null when the insert yields no URI, otherwise the row read back
	 * from the returned URI.
	 */
	public SessionDAO createSession(long account_uid, String networkAccessType, String hostname, String portWS, String portSocket, String sessionKey) {
	/* *** Insert an item using ContentProvider *** */
		ContentValues sessionValues = new ContentValues();
		sessionValues.put("account_uid", account_uid);
		sessionValues.put("networkAccessType", networkAccessType);
		sessionValues.put("hostname", hostname);
		sessionValues.put("portWS", portWS);
		sessionValues.put("portSocket", portSocket);
		sessionValues.put("sessionKey", sessionKey);
		Uri gatewayAccountFolderUri = AppContract.SessionContract.getUri(account_uid);
		Uri sessionIdUri = _contentResolver.insert(gatewayAccountFolderUri, sessionValues);
		SessionDAO session = null;
		if (sessionIdUri == null) {
			log.debug("[create] sessionIdUri is null!");
		} else {
			log.debug("[create] sessionIdUri={}", sessionIdUri.toString());
			/* Get created object */
			Cursor cursor = _contentResolver.query(sessionIdUri, null, null, null, null);
			session = AppContractUtils.getFirstSessionFromCursor(cursor);
			if (cursor != null)
				cursor.close();
		}
		return session;
	}

	public void delete(long account_uid, long sessionId) {
		// The URI carries both ids; SessionCP.delete parses only the session id from it.
		Uri uri = AppContract.SessionContract.getSessionUri(account_uid, sessionId);
		_contentResolver.delete(uri, null, null);
	}
}

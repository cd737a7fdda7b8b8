package core.provider;

import android.content.Context;
import android.net.Uri;
import android.net.Uri.Builder;
import android.provider.BaseColumns;

import com.belritix.lowlevel.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content provider description
 * 
 * 
 */

public class AppContract {
	/**
	 * Both base URIs stay null until init runs. Each nested contract class copies them into its
	 * static final URI fields when that class is first loaded, so init must run before any
	 * contract class is touched. A later init with another authority does not change URIs that
	 * were already built.
	 */
	public static Uri CONTENT_URI; // Base URI
	public static Uri CONTENT_TYDOM_URI; // BASE URI

	/**
	 * Null until init runs. It then holds whatever context init last received, including null.
	 */
	private static Context instance = null;

	private static String DEFAULT_AUTHORITY = "com.belritix.phone.android.app";

	private final static Logger log = LoggerFactory.getLogger(AppContract.class);

	/**
	 * Provider initialization
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Init the instance
		instance = context;

		// Any failure here, such as a missing string resource, is only printed. Both base URIs
		// then keep the values they had before the call, which is null on the first call.
		try {

			// Authority
			String authority = DEFAULT_AUTHORITY;
			// Without a context both authorities fall back to the same default, so the tydom URIs
			// then equal the regular ones.
			String tydomAuthority = DEFAULT_AUTHORITY;

			if (instance != null) {
				authority = instance.getResources().getString(R.string.provider_authority);
				tydomAuthority = instance.getResources().getString(R.string.tydom_provider_authority);
			}

			// Build the content URI with the current authority
			String content = "content://";
			CONTENT_URI = Uri.parse(content + authority + "/");
			CONTENT_TYDOM_URI = Uri.parse(content + tydomAuthority + "/");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return the current context
	 * 
	 * @return the context
	 */
	public static Context getInstance() {
		// Returns null before init, or the null that was passed to it.
		return instance;
	}

	/**
	 * Get parameter session from the given uri
	 * 
	 * @param uri
	 * @return value session of the uri
	 */
	public static long getSessionParameterFromUri(Uri uri) {
		// Returns -1 when the parameter is missing. It also returns -1 when the value is not a
		// whole number, because value keeps its -1 after the caught exception. A literal "-1"
		// therefore cannot be told from a missing one. "?session=12" gives 12 and "?session=abc"
		// gives -1.
		String siteStr = uri.getQueryParameter("session");
		long value = -1;
		if (siteStr == null) {
			return -1;
		}
		try {
			value = Long.valueOf(siteStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Get parameter favorite from the given uri
	 * 
	 * @param uri
	 * @return value favorite of the uri
	 */
	public static long getFavoriteParameterFromUri(Uri uri) {
		// Same rules as getSessionParameterFromUri, applied to the favorite parameter.
		String siteStr = uri.getQueryParameter("favorite");
		long value = -1;
		if (siteStr == null) {
			return -1;
		}
		try {
			value = Long.valueOf(siteStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Get parameter action from the given uri
	 * 
	 * @param uri
	 * @return value action of the uri
	 */
	public static long getActionParameterFromUri(Uri uri) {
		// Same rules as getSessionParameterFromUri, applied to the action parameter.
		String actionStr = uri.getQueryParameter("action");
		long value = -1;
		if (actionStr == null) {
			return -1;
		}
		try {
			value = Long.valueOf(actionStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Get parameter state from the given uri
	 * 
	 * @param uri
	 * @return value state of the uri
	 */
	public static long getStateParameterFromUri(Uri uri) {
		// Same rules as getSessionParameterFromUri, applied to the state parameter.
		String actionStr = uri.getQueryParameter("state");
		long value = -1;
		if (actionStr == null) {
			return -1;
		}
		try {
			value = Long.valueOf(actionStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * AccountContract implements both this and BaseColumns, so both sets of column names are
	 * reachable through it.
	 */
	public interface AccountColumns {

		/**
		 * Table-qualified, unlike the plain "_id" of the server, ssid and access tables, so the
		 * name stays unambiguous when account is joined with another table.
		 */
		String UID = "account._ID";

		String SITE_KEY = "site_key";

		String AUTOCONNECT = "autoconnect";

		String EASYLIFE = "easylifeEnabled";

		String INTERNAL_ADDRESS = "internalAccess";

		String EXTERNAL_ADDRESS = "externalAccess";

		String EXTERNAL_PORT = "externalPort";

		String PASSWORD = "password";

		String FAVORITE = "favorite";

		String POSITION = "position";

		String SITE_PICTURE_KEY = "site_picture_key";
		
		String SITE_LABEL = "site_label";

		String USER_KEY = "user_key";

		String USER_NAME = "user_name";

		String USER_PICTURE_KEY = "user_picture_key";
		
		/**
		 * ACCOUNT_WITHALL_OBJECT projects these _OLD names in place of UID, SERVER_UUID,
		 * SITE_PICTURE_KEY, SITE_LABEL and USER_NAME.
		 */
		String UID_OLD = "site_id";

		String SERVER_UUID = "server_uuid";
		
		String SERVER_UUID_OLD = "uuid";
		
		String SITE_PICTURE_KEY_OLD = "picture_key";
		
		String SITE_LABEL_OLD = "label";
		
		String USER_NAME_OLD = "user";
	}

	/**
	 * Structure of an account entry.
	 * 
	 */
	public static class AccountContract implements
	BaseColumns, AccountColumns {

		/**
		 * Path segment of the account table
		 */
		public static final String ACCOUNT = "account";

		/**
		 * URI of account table : content://applicationId/account
		 */
		public static final Uri URI = Uri.withAppendedPath(AppContract.CONTENT_URI, ACCOUNT);
		
		/**
		 * URI of account table for tydom : content://tydomApplicationId/account
		 */
		public static final Uri URI_TYDOM = Uri.withAppendedPath(AppContract.CONTENT_TYDOM_URI, ACCOUNT);

		/**
		 * URI of an account for a given account id.
		 * content://applicationId/account/account_id
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");


		/**
		 * Returns the URI to access the given account.
		 * 
		 * @param accountId
		 * @return the URI for the specified account
		 */
		public static final Uri getAccountUri(long accountId) {
			Builder builder = URI.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			return builder.build();
		}

		/**
		 * Returns the account id from an uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the account id or -1 if no account matches the uri
		 */
		public static final long getAccountUid(Uri uri) {
			// Accepts any path whose first segment is account and reads the second segment. So
			// account/7/session/3 also gives 7. The result is -1 for null, a shorter path, another
			// table or a non-numeric id.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long accountUid = -1;
			if (segments.size() >= 2 && segments.get(0).equals(ACCOUNT)) {
				try {
					accountUid = Long.valueOf(segments.get(1));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return accountUid;
		}
	}
	
	/**
	 * ServerContract does not implement this interface, so its columns are reached as
	 * ServerColumns.X. Being protected, they are visible only within this package and to
	 * subclasses.
	 */
	protected interface ServerColumns {
		String UID = "_id";
		
		String UUID = "uuid";
		
		String CUSTOM_LABEL = "customLabel";
				
		String HOST_NAME = "hostName";
		
		String LOCAL_ADDRESS = "localHostAddress";
		
		String DISTANT_ADDRESS = "distantHostAddress";
		
		String DISTANT_PORT_SOCKET = "distantPortSocket";
		
		String DISTANT_PORT_WS = "distantPortWebService";
		
		String HARDVARE_TYPE = "hardwareType";
		
		String OS_TYPE = "osType";
		
		String SOFTWARE_TYPE = "softwareType";
		
		String PIN = "pinned";
		
		String LAST_ACCESS = "lastAccess";
	}
	
	/**
	 * The URI_ID-style fields in the contract classes end in a literal "*" segment, the any-text
	 * wildcard of UriMatcher patterns. They describe a shape, not one row; use the build and get
	 * methods for an actual address.
	 */
	public static class ServerContract implements BaseColumns {
		
		/**
		 * Path segment of the server table
		 */
		public static final String SERVER = "server";

		/**
		 * URI of server table : content://applicationId/server
		 */
		public static final Uri URI = Uri.withAppendedPath(AppContract.CONTENT_URI, SERVER);
		
		/**
		 * URI of server table for tydom : content://tydomApplicationId/server
		 */
		public static final Uri URI_TYDOM = Uri.withAppendedPath(AppContract.CONTENT_TYDOM_URI, SERVER);

		/**
		 * URI of a server for a given server id.
		 * content://applicationId/server/server_uid
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");
		
		/** Uri for Ssid */
		public static final Uri URI_SSID = Uri.withAppendedPath(URI_ID, "ssid");
		
		/** Uri for one Ssid */
		public static final Uri URI_SSID_ID = Uri.withAppendedPath(URI_SSID, "*");
		
		/**
		 * A serverUid of 5 gives .../server/5.
		 */
		public static final Uri buildServerUri(long serverUid){
			Builder builder = URI.buildUpon();
			builder.appendPath(String.valueOf(serverUid));
			return builder.build();
		}
		
		/**
		 * A serverUid of 5 gives .../server/5/ssid.
		 */
		public static final Uri buildServerSsidUri(long serverUid){
			Builder builder = URI.buildUpon();
			builder.appendPath(String.valueOf(serverUid));
			builder.appendPath("ssid");
			return builder.build();
		}
		
		/**
		 * Server 5 and ssid 9 give .../server/5/ssid/9. getServerSsidUid reads the 5 back.
		 */
		public static final Uri buildServerSsidUri(long serverUid, long ssidUid){
			Builder builder = URI.buildUpon();
			builder.appendPath(String.valueOf(serverUid));
			builder.appendPath("ssid");
			builder.appendPath(String.valueOf(ssidUid));
			return builder.build();
		}
		
		/**
		 * Returns the server id from an uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the server id or -1 if no server matches the uri
		 */
		public static final long getServerUid(Uri uri) {
			// Same rules as getAccountUid with server as the first segment: server/5/ssid/9 also
			// gives 5.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long serverUid = -1;
			if (segments.size() >= 2 && segments.get(0).equals(SERVER)) {
				try {
					serverUid = Long.valueOf(segments.get(1));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return serverUid;
		}
		
		/**
		 * Returns the server id from a server ssid uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the server id or -1 if no server ssid matches the uri
		 */
		public static final long getServerSsidUid(Uri uri) {
			// Returns the server id in segment 1, not the ssid id. It does so only when there are
			// at least four segments and the third is ssid: server/5/ssid/9 gives 5, while
			// server/5/ssid gives -1.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long serverUid = -1;
			if (segments.size() >= 2 && segments.get(0).equals(SERVER)) {
				if(segments.size() >= 4 && segments.get(2).equals("ssid")){
					try {
						serverUid = Long.valueOf(segments.get(1));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			return serverUid;
		}
		
	}
	
	/**
	 * Two projections share these names. SERVER_SSID_WITHALL_OBJECT takes the server link columns,
	 * and SSID_WITHALL_OBJECT takes NAME and PRIORIZED_SERVER_UID.
	 */
	protected interface SsidColumns {
		String UID = "_id";
		
		String SERVER_UID = "server_uid";
		
		String SSID_UID = "ssid_uid";
		
		String NETWORK_ACCESS_TYPE = "connection_type";
		
		String NAME = "name";
		
		String PRIORIZED_SERVER_UID = "priorized_server_uid";
	}
	
	public static class SsidContract implements BaseColumns {
		
		/**
		 * Path segment of the ssid table
		 */
		public static final String SSID = "ssid";

		/**
		 * URI of ssid table : content://applicationId/ssid
		 */
		public static final Uri URI = Uri.withAppendedPath(AppContract.CONTENT_URI, SSID);

		/**
		 * URI of a ssid for a given ssid id.
		 * content://applicationId/ssid/ssid_uid
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");
		
		/**
		 * An ssidUid of 9 gives .../ssid/9.
		 */
		public static final Uri buildSsidUri(long ssidUid){
			Builder builder = URI.buildUpon();
			builder.appendPath(String.valueOf(ssidUid));
			return builder.build();
		}
		
		/**
		 * Returns the ssid id from an uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the ssid id or -1 if no ssid matches the uri
		 */
		public static final long getSsidUid(Uri uri) {
			// Same rules as getAccountUid with ssid as the first segment.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long ssidUid = -1;
			if (segments.size() >= 2 && segments.get(0).equals(SSID)) {
				try {
					ssidUid = Long.valueOf(segments.get(1));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return ssidUid;
		}
	}

	/**
	 * UserAccessContract does not implement this interface, so its columns are reached as
	 * UserAccessColumns.X.
	 */
	protected interface UserAccessColumns {
		String UID = "_id";
		
		String OLD_UID = "old_uid";
		
		String SERVER_UID = "server_uid";
		
		String SITE_PICTURE_KEY = "site_picture_key";
		
		String SITE_LABEL = "site_label";
		
		String SITE_KEY = "site_key";

		String USER_KEY = "user_key";

		String USER_NAME = "user_name";

		String USER_PICTURE_KEY = "user_picture_key";
		
		String EASYLIFE = "easylifeEnabled";

		String AUTOCONNECT = "autoconnect";
		
		String FAVORITE = "favorite";
		
		String POSITION = "position";

		String PASSWORD = "password";
		
		String LAST_ACCESS = "lastAccess";
	}

	public static class UserAccessContract implements
	BaseColumns {

		public static final String USER_ACCESS = "access";

		/**
		 * URI of the access : content://applicationId/access
		 */
		public static final Uri URI = Uri.withAppendedPath(
				AppContract.CONTENT_URI, USER_ACCESS);
		
		/**
		 * URI of the access for tydom : content://tydomApplicationId/access
		 */
		public static final Uri URI_TYDOM = Uri.withAppendedPath(
				AppContract.CONTENT_TYDOM_URI, USER_ACCESS);

		/**
		 * URI of the access with UID: content://applicationId/access/@id
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");

		/**
		 * Builds the user access uri for the given uid
		 * 
		 * @param userAccessUid
		 * @return the uri of the user access
		 */
		public static final Uri buildUserAccessUri(long userAccessUid) {
			// A uid of 4 gives .../access/4.
			Builder builder = URI.buildUpon();
			builder.appendPath(String.valueOf(userAccessUid));
			return builder.build();
		}

		/**
		 * Returns the user access id from an uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the user access id or -1 if no user access matches the uri
		 */
		public static final long getUserAccessUid(Uri uri) {
			// Same rules as getAccountUid with access as the first segment.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long accountUid = -1;
			if (segments.size() >= 2 && segments.get(0).equals(USER_ACCESS)) {
				try {
					accountUid = Long.valueOf(segments.get(1));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return accountUid;
		}
	}

	protected interface ConnectionColumns {
		String STATE = "state";

		String TYPE = "type";

		String ERROR = "error";

		String ACCESS_UID = "access_uid";
	}

	public static class ConnectionContract implements
	BaseColumns, ConnectionColumns {

		public static final String CONNECTION = "connection";

		/**
		 * URI of the connection : content://applicationId/connection
		 */
		public static final Uri URI = Uri.withAppendedPath(
				AppContract.CONTENT_URI, CONNECTION);

		/**
		 * URI of the connection with UID: content://applicationId/connection/@id
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");

		/**
		 * Builds the connection uri for the given connection id
		 * 
		 * @param connectionId
		 * @return the uri of the connection
		 */
		public static final Uri buildConnectionUri(long connectionId) {
			// An id of 2 gives .../connection/2.
			Builder builder = URI.buildUpon();
			builder.appendPath(String.valueOf(connectionId));
			return builder.build();
		}

		/**
		 * Returns the connection id from an uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the connection id or -1 if no connection matches the uri
		 */
		public static final long getConnectionUid(Uri uri) {
			// Same rules as getAccountUid with connection as the first segment.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long accountUid = -1;
			if (segments.size() >= 2 && segments.get(0).equals(CONNECTION)) {
				try {
					accountUid = Long.valueOf(segments.get(1));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return accountUid;
		}
	}

	public interface SessionColumns {
		/**
		 * Table-qualified for the same reason as the account UID.
		 */
		String UID = "session._ID";

		String ACCOUNT_UID = "account_uid";

		String NETWORK_ACCESS_TYPE = "networkAccessType";

		String HOSTNAME = "hostname";

		String PORT_WS = "portWS";

		String PORT_SOCKET = "portSocket";

		String SESSION_KEY = "sessionKey";
	}

	public static class SessionContract implements
	BaseColumns, SessionColumns {
		/**
		 * Path segment of the session table
		 */
		public static final String SESSION = "session";

		/**
		 * content://applicationId/account/_account_id/session
		 */
		public static final Uri URI = Uri.withAppendedPath(AccountContract.URI_ID, SESSION);

		/**
		 * URI of an session
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");

		/**
		 * Builds the session table uri for the given account
		 * 
		 * @param accountId
		 * @return the session uri
		 */
		public static final Uri getUri(long accountId) {
			Builder builder = AccountContract.URI.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			builder.appendPath(SESSION);
			return builder.build();
		}

		/**
		 * Builds the session uri for the given account and session
		 * 
		 * @param accountId
		 * @param sessionId
		 * @return the session uri
		 */
		public static final Uri getSessionUri(long accountId, long sessionId) {
			// Account 7 and session 3 give .../account/7/session/3.
			Builder builder = AccountContract.URI.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			builder.appendPath(SESSION);
			builder.appendPath(String.valueOf(sessionId));
			return builder.build();
		}

		/**
		 * Returns the session id from an uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the session id or -1 if no session matches the uri
		 */
		public static final long getSessionUid(Uri uri) {
			// Only the third segment is checked, not the first, so any path a/b/session/3 yields
			// 3. The result is -1 for null, fewer than four segments or a non-numeric id.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long sessionUid = -1;
			if (segments.size() >= 4 && segments.get(2).equals(SESSION)) {
				try {
					sessionUid = Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return sessionUid;
		}
	}

	protected interface DeviceColumns {
		String UID = "device._ID";

		String ACCOUNT_UID = "account_uid";

		String DEVICE_KEY = "device_key";

		String DEVICE_CLSID = "device_clsid";

		String ROOM_LABEL = "room_label";

		String CATEGORY_CLSID = "category_clsid";

		String LABEL = "label";

		String PICTURE_KEY = "picture_key";

		String PROT_CLSID = "prot_clsid";

		String FEEDBACK_ENABLE = "feedback_enabl";
	}

	public static class DeviceContract implements
	BaseColumns, DeviceColumns {

		public static final String DEVICE = "device";

		/**
		 * content://applicationId/account/_account_id/device
		 */
		public static final Uri URI = Uri.withAppendedPath(AccountContract.URI_ID, DEVICE);

		/**
		 * URI of an device
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");

		/**
		 * Returns the content uri of device table for the given account uid.
		 * 
		 * @param account_uid
		 * @return the uri of the device table
		 */
		public static final Uri getUri(long account_uid) {
			// Account 7 gives .../account/7/device.
			Builder builder = AccountContract.URI.buildUpon();
			builder.appendPath(String.valueOf(account_uid));
			builder.appendPath(DEVICE);
			return builder.build();
		}

		/**
		 * Returns the content uri for the given device
		 * 
		 * @param account_uid
		 * @param deviceUid
		 * @return the uri of the device
		 */
		public static final Uri getUriWithId(long account_uid,
				long deviceUid) {
			// Builds on getUri, so account 7 and device 12 give .../account/7/device/12.
			Builder builder = getUri(account_uid).buildUpon();
			builder.appendPath(String.valueOf(deviceUid));
			return builder.build();
		}

		/**
		 * Same path rules as getSessionUid with device as the third segment. A non-numeric id is
		 * logged with the full URI instead of printing a stack trace, and -1 is returned.
		 */
		public static final long getDeviceId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			if (segments.size() >= 4 && segments.get(2).equals(DEVICE)) {
				long id;
				try {
					id = Long.valueOf(segments.get(3));
					return id;
				} catch (NumberFormatException e) {
					log.error("Device number format exception for uri {}", uri);
				}
			}
			return -1;
		}
	}

	protected interface ScenarioUserColumns {
		String SCENARIO_UID = "scenario_uid";

		String POSITION = "position";
	}

	protected interface ScenarioColumns {
		String UID = "scenario._ID";

		String ACCOUNT_UID = "account_uid";

		String SITE_KEY = "site_key";

		String USER_KEY = "user_key";

		String SCENARIO_KEY = "scenario_key";

		String SCENARIO_CLSID = "scenario_clsid";

		String TRIGGER_KEY = "trigger_key";

		String PICTURE_KEY = "picture_key";

		String LABEL = "label";

		String RESUME = "resume";

		String LAST_EXEC = "last_exec";

		String ACTIVATED = "activated";

		String ENABLE_AUTH = "enable_auth";

		String DISABLE_AUTH = "disable_auth";

		String START_TYPE = "start_type";

		String NEXT_EXE_DATE = "next_exe_date";

		String FAVORITE = "favorite";
		
		String LIVING_SCENARIO = "livingScenario";
		
		String VISIBLE = "visible";
		
		String OUTDATED = "outdated";
	}

	public static class ScenarioContract implements
	BaseColumns, ScenarioColumns, ScenarioUserColumns {

		public static final String SCENARIO = "scenario";

		/**
		 * content://applicationId/account/_account_id/scenario
		 */
		public static final Uri URI = Uri.withAppendedPath(AccountContract.URI_ID, SCENARIO);

		/**
		 * URI of a scenario
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");

		/**
		 * Returns the content uri of scenario table for the given account uid.
		 * 
		 * @param accountUid
		 *            the account uid
		 * @return the uri of the scenario table
		 */
		public static final Uri getUri(long accountUid) {
			// Gives the same path shape as the other getUri methods: account 7 yields
			// .../account/7/scenario.
			Builder builder = AccountContract.getAccountUri(accountUid).buildUpon();
			builder.appendPath(SCENARIO);
			return builder.build();
		}

		/**
		 * Returns the content uri for the given scenario
		 * 
		 * @param accountUid
		 *            the account id
		 * @param scenarioUid
		 *            the scenario id
		 * @return the uri of the scenario
		 */
		public static final Uri getUriWithId(long accountUid, long scenarioUid) {
			// Account 7 and scenario 3 give .../account/7/scenario/3.
			Builder builder = getUri(accountUid).buildUpon();
			builder.appendPath(String.valueOf(scenarioUid));
			return builder.build();
		}

		/**
		 * Same path and logging rules as getDeviceId with scenario as the third segment.
		 */
		public static final long getScenarioUid(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			if (segments.size() >= 4 && segments.get(2).equals(SCENARIO)) {
				long id;
				try {
					id = Long.valueOf(segments.get(3));
					return id;
				} catch (NumberFormatException e) {
					log.error("Scenario number format exception for uri {}", uri);
				}
			}
			return -1;
		}
	}

	public interface FavoriteColumns {
		String UID = "favorite._ID";

		/**
		 * The stored column is access_uid, whatever the constant name suggests.
		 * FAVORITE_WITHALL_OBJECT projects it under that name.
		 */
		String ACCOUNT_UID = "access_uid";

		String TARGET_KEY = "target_key";

		String TARGET_TYPE = "target_type";

		String POSITION = "position";
	}

	public static class FavoriteContract implements
	BaseColumns, FavoriteColumns {

		public static final String FAVORITE = "favorite";

		/**
		 * content://applicationId/account/_account_id/favorite
		 */
		public static final Uri URI = Uri.withAppendedPath(AccountContract.URI_ID, FAVORITE);

		/**
		 * URI of an favorite
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");

		/**
		 * Builds the favorite table uri for the given account
		 * 
		 * @param accountId
		 * @return the favorite uri
		 */
		public static final Uri getUri(long accountId) {
			Builder builder = AccountContract.URI.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			builder.appendPath(FAVORITE);
			return builder.build();
		}
		
		/**
		 * Builds the tydom favorite table uri for the given account
		 * 
		 * @param accountId
		 * @return the favorite uri
		 */
		public static final Uri getTydomUri(long accountId) {
			// Same path as getUri but under the tydom authority: account 7 gives
			// CONTENT_TYDOM_URI/account/7/favorite.
			Builder builder = AccountContract.URI_TYDOM.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			builder.appendPath(FAVORITE);
			return builder.build();
		}

		/**
		 * Builds the favorite uri for the given account and favorite
		 * 
		 * @param accountId
		 * @param favoriteUid
		 * @return the favorite uri
		 */
		public static final Uri getFavoriteUri(long accountId, long favoriteUid) {
			// Account 7 and favorite 2 give .../account/7/favorite/2.
			Builder builder = AccountContract.URI.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			builder.appendPath(FAVORITE);
			builder.appendPath(String.valueOf(favoriteUid));
			return builder.build();
		}

		/**
		 * Returns the favorite id from an uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the favorite id or -1 if no favorite matches the uri
		 */
		public static final long getFavoriteUid(Uri uri) {
			// Same rules as getSessionUid with favorite as the third segment.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long favoriteUid = -1;
			if (segments.size() >= 4 && segments.get(2).equals(FAVORITE)) {
				try {
					favoriteUid = Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return favoriteUid;
		}
	}

	public interface ActionColumns {
		String ID = "device_action._ID";

		String DEVICE_ID = "device_id";

		String PROP_CLSID = "prop_clsid";

		String ACTION_CLSID = "action_clsid";

		String LABEL = "label";
	}

	public static class ActionContract implements
	BaseColumns, ActionColumns {
		/**
		 * Path segment of the action table
		 */
		public static final String ACTION = "action";

		/**
		 * content://applicationId/account/_account_id/action
		 */
		public static final Uri URI = Uri.withAppendedPath(AccountContract.URI_ID, ACTION);

		/**
		 * URI of an action
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");

		/**
		 * Builds the action table uri for the given account
		 * 
		 * @param accountId
		 * @return the action uri
		 */
		public static final Uri getUri(long accountId) {
			// Account 7 gives .../account/7/action.
			Builder builder = AccountContract.URI.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			builder.appendPath(ACTION);
			return builder.build();
		}

		/**
		 * Builds the action uri for the given account and action
		 * 
		 * @param accountId
		 * @param actionId
		 * @return the action uri
		 */
		public static final Uri getActionUri(long accountId, long actionId) {
			// Account 7 and action 3 give .../account/7/action/3.
			Builder builder = AccountContract.URI.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			builder.appendPath(ACTION);
			builder.appendPath(String.valueOf(actionId));
			return builder.build();
		}

		/**
		 * Returns the action id from an uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the action id or -1 if no action matches the uri
		 */
		public static final long getActionUid(Uri uri) {
			// Same rules as getSessionUid with action as the third segment.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long actionUid = -1;
			if (segments.size() >= 4 && segments.get(2).equals(ACTION)) {
				try {
					actionUid = Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return actionUid;
		}
	}

	public interface StateColumns {
		String ID = "state._ID";

		String DEVICE_ID = "device_id";

		String STATE_CLSID = "state_clsid";

		String VALUE = "value";

		String UNIT = "unit";

		String TYPE = "type";
	}

	public static class StateContract implements
	BaseColumns, StateColumns {
		/**
		 * Path segment of the state table
		 */
		public static final String STATE = "state";

		/**
		 * content://applicationId/account/_account_id/state
		 */
		public static final Uri URI = Uri.withAppendedPath(AccountContract.URI_ID, STATE);

		/**
		 * URI of a state
		 */
		public static final Uri URI_ID = Uri.withAppendedPath(URI, "*");

		public static final Uri getUri(long accountId) {
			// Account 7 gives .../account/7/state.
			Builder builder = AccountContract.URI.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			builder.appendPath(STATE);
			return builder.build();
		}

		/**
		 * Builds the state uri for the given account and state
		 * 
		 * @param accountId
		 * @param stateId
		 * @return the state uri
		 */
		public static final Uri getStateUri(long accountId, long stateId) {
			// Account 7 and state 3 give .../account/7/state/3.
			Builder builder = AccountContract.URI.buildUpon();
			builder.appendPath(String.valueOf(accountId));
			builder.appendPath(STATE);
			builder.appendPath(String.valueOf(stateId));
			return builder.build();
		}

		/**
		 * Returns the state id from an uri
		 * 
		 * @param uri
		 *            the uri
		 * @return the state id or -1 if no state matches the uri
		 */
		public static final long getStateUid(Uri uri) {
			// Same rules as getSessionUid with state as the third segment.
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			long stateUid = -1;
			if (segments.size() >= 4 && segments.get(2).equals(STATE)) {
				try {
					stateUid = Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return stateUid;
		}
	}

	public static final String SOURCE_BELRITIX = "belritix";
	public static final String SOURCE_APP = "app";
	public static final String SOURCE_SYNC = "sync";
	
	/**
	 * The order of a projection sets the cursor column indexes. Readers that fetch columns by
	 * index rather than by name depend on this order.
	 */
	public final static String[] SERVER_WITHALL_OBJECT = new String[] {
			ServerColumns.UID, ServerColumns.UUID, ServerColumns.CUSTOM_LABEL,
			ServerColumns.HOST_NAME, ServerColumns.LOCAL_ADDRESS,
			ServerColumns.DISTANT_ADDRESS, ServerColumns.DISTANT_PORT_SOCKET,
			ServerColumns.DISTANT_PORT_WS, ServerColumns.HARDVARE_TYPE,
			ServerColumns.OS_TYPE, ServerColumns.SOFTWARE_TYPE, ServerColumns.PIN,
			ServerColumns.LAST_ACCESS };
	
	public final static String[] SERVER_SSID_WITHALL_OBJECT = new String[]{
		SsidColumns.UID, SsidColumns.SERVER_UID, SsidColumns.SSID_UID, SsidColumns.NETWORK_ACCESS_TYPE
	};
	
	/**
	 * Holds the SsidColumns names that SERVER_SSID_WITHALL_OBJECT leaves out, apart from the
	 * shared UID.
	 */
	public final static String[] SSID_WITHALL_OBJECT = new String[]{
		SsidColumns.UID, SsidColumns.NAME, SsidColumns.PRIORIZED_SERVER_UID
	};
	
	public final static String[] USER_ACCESS_WITHALL_OBJECT = new String[] {
			UserAccessColumns.UID, UserAccessColumns.OLD_UID, UserAccessColumns.SERVER_UID, UserAccessColumns.SITE_KEY, 
			UserAccessColumns.SITE_LABEL, UserAccessColumns.SITE_PICTURE_KEY, UserAccessColumns.USER_KEY, 
			UserAccessColumns.USER_NAME, UserAccessColumns.USER_PICTURE_KEY, UserAccessColumns.EASYLIFE, 
			UserAccessColumns.AUTOCONNECT, UserAccessColumns.FAVORITE, UserAccessColumns.PASSWORD,
			UserAccessColumns.POSITION, UserAccessColumns.LAST_ACCESS };
	
	/**
	 * Matches USER_ACCESS_WITHALL_OBJECT without PASSWORD, except that POSITION moves up one
	 * place. Keep both lists in step when adding columns.
	 */
	public final static String[] USER_ACCESS_WITHOUTPASS_OBJECT = new String[] {
		UserAccessColumns.UID, UserAccessColumns.OLD_UID, UserAccessColumns.SERVER_UID, UserAccessColumns.SITE_KEY, 
		UserAccessColumns.SITE_LABEL, UserAccessColumns.SITE_PICTURE_KEY, UserAccessColumns.USER_KEY, 
		UserAccessColumns.USER_NAME, UserAccessColumns.USER_PICTURE_KEY, UserAccessColumns.EASYLIFE, 
		UserAccessColumns.AUTOCONNECT, UserAccessColumns.FAVORITE, UserAccessColumns.POSITION,
		UserAccessColumns.LAST_ACCESS };
	
	/**
	 * Uses the _OLD account names listed in AccountColumns, not their newer counterparts.
	 */
	public final static String[] ACCOUNT_WITHALL_OBJECT = new String[] {
			AccountColumns.UID_OLD, AccountColumns.SITE_KEY,
			AccountColumns.SITE_LABEL_OLD, AccountColumns.SITE_PICTURE_KEY_OLD, 
			AccountColumns.USER_KEY, AccountColumns.USER_NAME_OLD,
			AccountColumns.USER_PICTURE_KEY, AccountColumns.SERVER_UUID_OLD,
			AccountColumns.EASYLIFE, AccountColumns.AUTOCONNECT, AccountColumns.FAVORITE,
			AccountColumns.INTERNAL_ADDRESS, AccountColumns.EXTERNAL_ADDRESS,
			AccountColumns.EXTERNAL_PORT, AccountColumns.PASSWORD, AccountColumns.AUTOCONNECT };

	/**
	 * SessionColumns.UID is already table-qualified, so no prefix is added here.
	 */
	public final static String[] SESSION_WITHALL_OBJECT = new String[] {
			SessionColumns.UID, SessionColumns.ACCOUNT_UID,
			SessionColumns.NETWORK_ACCESS_TYPE, SessionColumns.HOSTNAME,
			SessionColumns.PORT_WS, SessionColumns.PORT_SOCKET,
			SessionColumns.SESSION_KEY };

	/**
	 * Columns carry the scenario table prefix, so BaseColumns._ID becomes scenario._id and the
	 * names stay unambiguous in a join. POSITION is left bare; ScenarioColumns has no position
	 * column, so the name resolves to the joined table.
	 */
	public final static String[] SCENARIO_WITHALL_OBJECT = new String[] {
			ScenarioContract.SCENARIO + "." + BaseColumns._ID,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.ACCOUNT_UID,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.SITE_KEY,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.USER_KEY,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.ACTIVATED,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.DISABLE_AUTH,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.ENABLE_AUTH,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.LABEL,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.LAST_EXEC,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.NEXT_EXE_DATE,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.PICTURE_KEY,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.RESUME,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.SCENARIO_CLSID,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.SCENARIO_KEY,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.START_TYPE,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.TRIGGER_KEY,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.FAVORITE,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.LIVING_SCENARIO,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.VISIBLE,
			ScenarioUserColumns.POSITION,
			ScenarioContract.SCENARIO + "." + ScenarioColumns.OUTDATED };

	/**
	 * Prefixed with the device table name for the same reason, so the id becomes device._id.
	 */
	public final static String[] DEVICE_WITHALL_OBJECT = new String[] {
			DeviceContract.DEVICE + "." + BaseColumns._ID,
			DeviceContract.DEVICE + "." + DeviceColumns.ACCOUNT_UID,
			DeviceContract.DEVICE + "." + DeviceColumns.DEVICE_KEY,
			DeviceContract.DEVICE + "." + DeviceColumns.DEVICE_CLSID,
			DeviceContract.DEVICE + "." + DeviceColumns.ROOM_LABEL,
			DeviceContract.DEVICE + "." + DeviceColumns.CATEGORY_CLSID,
			DeviceContract.DEVICE + "." + DeviceColumns.LABEL,
			DeviceContract.DEVICE + "." + DeviceColumns.PICTURE_KEY,
			DeviceContract.DEVICE + "." + DeviceColumns.PROT_CLSID,
			DeviceContract.DEVICE + "." + DeviceColumns.FEEDBACK_ENABLE,
			DeviceContract.DEVICE + "." + DeviceColumns.PICTURE_KEY };

	/**
	 * FavoriteColumns.UID is already qualified as favorite._ID, and the other names are left
	 * plain.
	 */
	public final static String[] FAVORITE_WITHALL_OBJECT = new String[] {
			FavoriteColumns.UID, FavoriteColumns.ACCOUNT_UID,
			FavoriteColumns.TARGET_KEY, FavoriteColumns.TARGET_TYPE,
			FavoriteColumns.POSITION };

	public final static String[] ACTION_WITHALL_OBJECT = new String[] {
			ActionColumns.ID, ActionColumns.PROP_CLSID,
			ActionColumns.ACTION_CLSID, ActionColumns.LABEL,
			ActionColumns.DEVICE_ID };

	public final static String[] STATE_WITHALL_OBJECT = new String[] {
			StateColumns.ID, StateColumns.STATE_CLSID,
			StateColumns.TYPE, StateColumns.VALUE,
			StateColumns.UNIT, StateColumns.DEVICE_ID};
}

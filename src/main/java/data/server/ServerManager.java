package data.server;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server and server-SSID access through the content resolver. Each query closes its cursor before
 * returning.
 */
public class ServerManager {

    private static ContentResolver _contentResolver;
    private static Logger log = LoggerFactory.getLogger(ServerManager.class);

    public ServerManager(ContentResolver resolver) {
        _contentResolver = resolver;
    }

    /**
     * Give the list of all the servers detected/defined
     *
     * @return the server list or an empty list if no server are defined/detected
     */
    public List<ServerDAO> getServerList() {
        // Pinned servers come first: in SQLite, descending order puts 1 before 0, and NULL last.
        Cursor serverCursor = _contentResolver.query(AppContract.ServerContract.URI,
                AppContract.SERVER_WITHALL_OBJECT, null, null, "pinned desc");

        List<ServerDAO> serverList = AppContractUtils.getServersFromCursor(serverCursor);
        if(serverCursor != null) {
            serverCursor.close();
        }

        return serverList;
    }

    /**
     * Same listing as getServerList() but from URI_TYDOM. A SecurityException from the resolver
     * yields an empty list instead of propagating.
     */
    public List<ServerDAO> getTydomServerList() {
        List<ServerDAO> serverList;

        try {
            Cursor serverCursor = _contentResolver.query(AppContract.ServerContract.URI_TYDOM,
                    AppContract.SERVER_WITHALL_OBJECT, null, null, "pinned desc");

            serverList = AppContractUtils.getServersFromCursor(serverCursor);
            if(serverCursor != null) {
                serverCursor.close();
            }
        }
        catch(java.lang.SecurityException ex) {
            // Access to URI_TYDOM can be refused. The stack trace is printed and the result is
            // treated as no servers.
            ThrowableExtension.printStackTrace(ex);
            serverList = new ArrayList<>();
        }

        return serverList;
    }

    /**
     * Give the server detect or defined by the id passed in parameter
     *
     * @param serverUid the server id
     * @return the server defined with the uid or null if not found
     */
    public ServerDAO getServer(long serverUid) {
        // Filters on the given id, e.g. _id="42". The first row is returned, or null when nothing
        // matches.
        Cursor serverCursor = _contentResolver.query(AppContract.ServerContract.URI,
                AppContract.SERVER_WITHALL_OBJECT, "_id=\"" + serverUid + "\"", null, "pinned desc");

        ServerDAO server = AppContractUtils.getFirstServerFromCursor(serverCursor);
        if(serverCursor != null) {
            serverCursor.close();
        }

        return server;
    }

    /**
     * Give the server define by this uuid. Could be a server with only id or a server detect on wifi
     *
     * @param serverUUID the uuid to seek
     * @return the server or null if not found
     */
    public ServerDAO getServerByUuid(String serverUUID) {
        ServerDAO result = null;

        // A null uuid returns null without querying. The uuid is a bound argument, so its
        // characters need no escaping. If several rows match, the pinned one comes first.
        if(serverUUID != null) {
            Cursor serverCursor = _contentResolver.query(AppContract.ServerContract.URI,
                    AppContract.SERVER_WITHALL_OBJECT, "uuid=?", new String[] { serverUUID }, "pinned desc");
            result = AppContractUtils.getFirstServerFromCursor(serverCursor);

            if (serverCursor != null) {
                serverCursor.close();
            }
        }

        return result;
    }

    /**
     * Finds a server by local host address. Null input or no match returns null. If several rows
     * match, the pinned one is returned first.
     */
    public ServerDAO getServerByInternalAccess(String localHostAddress)
    {
        ServerDAO result = null;

        if(localHostAddress != null) {
            Cursor serverCursor = _contentResolver.query(AppContract.ServerContract.URI,
                    AppContract.SERVER_WITHALL_OBJECT, "localHostAddress=?", new String[] { localHostAddress }, "pinned desc");
            result = AppContractUtils.getFirstServerFromCursor(serverCursor);

            if (serverCursor != null) {
                serverCursor.close();
            }
        }

        return result;
    }

    /**
     * Create server for the first time
     *
     * @param uuid the uuid to use
     * @param label the label to set
     * @param hostName the host name to set
     * @param localHostAddress the local address to set
     * @param distantHostAddress the distant address to set
     * @param distantPortSocket the distant port to tydomsocket to set
     * @param distantPortWebservice the distant port to tydomwebservice to set
     * @param hardwareType the hardware type
     * @param osType the os type
     * @param softwareType the software type
     * @param pinned the pinned flag
     * @return the created server or null if the insert failed
     */
    public ServerDAO createServer(String uuid,
                                       String label,
                                       String hostName,
                                       String localHostAddress,
                                       String distantHostAddress,
                                       Long distantPortSocket,
                                       Long distantPortWebservice,
                                       Long hardwareType,
                                       Long osType,
                                       Long softwareType,
                                       Boolean pinned) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("customLabel", label);
        values.put("hostName", hostName);
        values.put("localHostAddress", localHostAddress);
        values.put("distantHostAddress", distantHostAddress);
        // Missing ports default to 8090 for the socket and 8443 for the web service. Other null
        // arguments are stored as NULL, and lastAccess is not part of the insert.
        values.put("distantPortSocket", distantPortSocket == null ? 8090L : distantPortSocket);
        values.put("distantPortWebService", distantPortWebservice == null ? 8443L : distantPortWebservice);
        values.put("hardwareType", hardwareType);
        values.put("osType", osType);
        values.put("softwareType", softwareType);
        values.put("pinned", pinned);

        Uri rowIdUri = _contentResolver.insert(AppContract.ServerContract.URI, values);

        if(rowIdUri == null) {
            log.debug("[create] rowIdUri is null!");
            return null;
        }
        else {
            log.debug("[create] rowIdUri={}", rowIdUri.toString());
            // Reads the row back through the returned uri, so the result includes columns the
            // provider sets, such as _id.
            Cursor serverCursor = _contentResolver.query(rowIdUri, null, null, null, null);

            ServerDAO newServer = AppContractUtils.getFirstServerFromCursor(serverCursor);

            if (serverCursor != null) {
                serverCursor.close();
            }

            return newServer;
        }
    }

    /**
     * Delete the server associate to this server id
     *
     * @param serverId the server to delete
     */
    public void delete(long serverId) {
        Uri uri = AppContract.ServerContract.buildServerUri(serverId);
        _contentResolver.delete(uri, null, null);
    }

    public void deleteAll() {
        _contentResolver.delete(AppContract.ServerContract.URI, null, null);
    }

    /**
     * update server associate to this uid
     *
     * @param uid the server uid to update
     * @param uuid the uuid to set
     * @param label the label to set
     * @param hostName the hostName to set
     * @param localHostAddress the local internal host address value to set
     * @param distantHostAddress the distant external host address value to set
     * @param distantPortSocket the distant socket port to set
     * @param distantPortWebservice the distant web service port to set
     * @param hardwareType the hardware type to set
     * @param osType the os type to set
     * @param softwareType the software type to set
     * @param pinned the pinned flag to set
     * @param lastAccess the timestamp of the last access
     */
    public void updateById(long uid,
                           String uuid,
                           String label,
                           String hostName,
                           String localHostAddress,
                           String distantHostAddress,
                           Long distantPortSocket,
                           Long distantPortWebservice,
                           Long hardwareType,
                           Long osType,
                           Long softwareType,
                           Boolean pinned,
                           Long lastAccess) {

        // Only provided fields are written. Null leaves a column unchanged, and the numeric fields
        // also need a value above zero. Through this method a column can never be cleared to NULL
        // or set to 0.
        ContentValues values = new ContentValues();
        if(uuid != null) values.put("uuid", uuid);
        if(label != null) values.put("customLabel", label);
        if(hostName != null) values.put("hostName", hostName);
        if(localHostAddress != null) values.put("localHostAddress", localHostAddress);
        if(distantHostAddress != null) values.put("distantHostAddress", distantHostAddress);
        if(distantPortSocket != null && distantPortSocket > 0) values.put("distantPortSocket", distantPortSocket);
        if(distantPortWebservice != null && distantPortWebservice > 0) values.put("distantPortWebService", distantPortWebservice);
        if(hardwareType != null && hardwareType > 0) values.put("hardwareType", hardwareType);
        if(osType != null && osType > 0) values.put("osType", osType);
        if(softwareType != null && softwareType > 0) values.put("softwareType", softwareType);
        if(pinned != null) values.put("pinned", pinned);
        if(lastAccess != null && lastAccess > 0) values.put("lastAccess", lastAccess);

        Uri uri = AppContract.ServerContract.buildServerUri(uid);
        // values may be empty here when every argument was null or not positive.
        _contentResolver.update(uri, values, null, null);
    }

    /**
     * Give the SSID link to this server
     *
     * @param serverUid the server id
     * @return the list of SSID linked to this server
     */
    public List<ServerSsidDAO> getServerSsidList(long serverUid) {
        // The server id goes in both the uri and the selection, e.g. server_uid="42".
        Cursor ssidCursor = _contentResolver.query(AppContract.ServerContract.buildServerSsidUri(serverUid), AppContract.SERVER_SSID_WITHALL_OBJECT,
                "server_uid=\"" + serverUid + "\"", null, null);

        List<ServerSsidDAO> serverList = AppContractUtils.getServerSsidFromCursor(ssidCursor);

        if(ssidCursor != null) {
            ssidCursor.close();
        }

        return serverList;
    }

    public ServerSsidDAO getServerSsid(long serverUid, long ssidUid) {
        // Matches a single link by both ids. Returns null when the pair is not linked.
        Cursor ssidCursor = _contentResolver.query(AppContract.ServerContract.buildServerSsidUri(serverUid), AppContract.SERVER_SSID_WITHALL_OBJECT,
                "server_uid=\"" + serverUid + "\"" + " AND " + "ssid_uid=\"" + ssidUid + "\"", null, null);

        ServerSsidDAO result = AppContractUtils.getFirstServerSsidFromCursor(ssidCursor);

        if(ssidCursor != null) {
            ssidCursor.close();
        }

        return result;
    }

    public ServerSsidDAO createServerSsid(@NonNull Long serverUid, @NonNull Long ssidUid, @NonNull ConnectionType connectionType) {
        ContentValues values = new ContentValues();
        values.put("server_uid", serverUid);
        values.put("ssid_uid", ssidUid);
        // The type is stored as its enum name, the same text ServerSsidDAO's TYPE_ADAPTER decodes.
        values.put("connection_type", connectionType.toString());

        Uri rowIdUri = _contentResolver.insert(AppContract.ServerContract.buildServerSsidUri(serverUid), values);

        if(rowIdUri == null) {
            log.debug("[create] rowIdUri is null!");
            return null;
        }
        else {
            log.debug("[create] rowIdUri={}", rowIdUri.toString());
            Cursor serverCursor = _contentResolver.query(rowIdUri, null, null, null, null);

            ServerSsidDAO newServer = AppContractUtils.getFirstServerSsidFromCursor(serverCursor);

            if (serverCursor != null) {
                serverCursor.close();
            }

            return newServer;
        }
    }


}

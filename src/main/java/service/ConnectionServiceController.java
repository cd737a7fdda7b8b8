/*
 * Keeps one ConnectionServiceHelper per user access and addresses it by a numeric connection id.
 * connect() creates or reuses the helper for an access and returns that helper's id. The other
 * methods look up the helper by id and delegate to it, falling back to null, false or UNDEFINED
 * when no helper matches.
 */
package service;

import android.content.Context;

import data.server.ConnectionState;
import data.server.ConnectionType;
import data.server.UserAccessDAO;

import java.util.ArrayList;
import java.util.List;

public class ConnectionServiceController {

    /**
     * Static, so every controller instance in the process shares the same helpers and ids.
     */
    private static final ArrayList<ConnectionServiceHelper> _helperList = new ArrayList<>();
    private Context _context;

    public ConnectionServiceController(Context context) {
        this._context = context;
    }

    public long connect(UserAccessDAO access) {
        if (access == null) {
            // -1 marks a missing access, the same value ConnectionServiceHelper.connect() returns
            // when its access is null.
            return -1;
        }
        // Calling connect twice for the same access reuses the helper, so the same id comes back
        // and the helper reconnects with its existing state.
        ConnectionServiceHelper helper = getHelperFromAccess(access);
        if (helper == null) {
            helper = new ConnectionServiceHelper(access, _context);
            _helperList.add(helper);
        }
        return helper.connect();
    }

    public boolean disconnect(long connectionId) {
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper == null) {
            return false;
        }
        return helper.disconnect();
    }

    public UserAccessDAO getUserAccess(long connectionId) {
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper != null) {
            return helper.getUserAccess();
        }
        return null;
    }

    public ConnectionState getConnectionState(long connectionId) {
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper != null) {
            return helper.getState();
        }
        return null;
    }

    public String getConnectionError(long connectionId) {
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper != null) {
            return helper.getError();
        }
        return null;
    }

    public ConnectionType getConnectionType(long connectionId) {
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper != null) {
            return helper.getConnectionType();
        }
        // Unlike the other getters, an unknown id yields UNDEFINED rather than null.
        return ConnectionType.UNDEFINED;
    }

    public List<Long> getAllConnections() {
        ArrayList<Long> ids = new ArrayList<>();
        for (ConnectionServiceHelper helper : _helperList) {
            ids.add(helper.getConnectionId());
        }
        return ids;
    }

    private ConnectionServiceHelper getHelperFromAccess(UserAccessDAO access) {
        for (ConnectionServiceHelper helper : _helperList) {
            // Helpers are matched on the access's _id, so two access objects with the same _id
            // share one helper.
            if (helper.getUserAccess()._id() == access._id()) {
                return helper;
            }
        }
        return null;
    }

    private ConnectionServiceHelper getHelperFromConnectionId(long connectionId) {
        for (ConnectionServiceHelper helper : _helperList) {
            if (helper.getConnectionId() == connectionId) {
                return helper;
            }
        }
        return null;
    }
}

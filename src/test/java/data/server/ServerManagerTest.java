/*
 * Robolectric tests for the managers that store servers, Wi-Fi names, user accesses, sessions,
 * states and actions through AppContentProvider. Before each test, setUp registers the provider
 * and builds every manager over the application's one ContentResolver, so rows written by one
 * manager are visible to the others. Each test creates rows, reads them back, then deletes some
 * and checks what remains. The checks cover cascading link removal, the URI notified on delete,
 * sessions being left alone, and building and parsing action URIs.
 */
package data.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.belritix.lowlevel.R;
import com.google.common.collect.Iterables;

import core.provider.AppContentProvider;
import core.provider.AppContract;

import data.account.SessionDAO;
import data.account.SessionManager;
import data.device.ActionDAO;
import data.device.ActionManager;
import data.device.StateDAO;
import data.device.StateManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The box list as BoxDiscover keeps it: servers and their Wi-Fi links stored and read back through
 * AppContentProvider; then the user accesses and sessions it keeps beside them, and the URIs of
 * AppContract that address them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerManagerTest {

    /**
     * Rebuilt by setUp before every test, and all share one resolver.
     */
    private ServerManager servers;
    private SsidManager ssids;
    private UserAccessManager accesses;
    private SessionManager sessions;
    private StateManager states;
    private ActionManager actions;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority from resources, so that resolver calls made
        // by the managers below reach AppContentProvider.
        Robolectric.setupContentProvider(AppContentProvider.class, context.getString(R.string.provider_authority));
        servers = new ServerManager(context.getContentResolver());
        ssids = new SsidManager(context.getContentResolver());
        accesses = new UserAccessManager(context.getContentResolver());
        sessions = new SessionManager(context.getContentResolver());
        states = new StateManager(context.getContentResolver());
        actions = new ActionManager(context.getContentResolver());
    }

    @Test
    public void serverAndItsSsidLinkAreStoredReadAndDeleted() {
        // No argument here is 8443, so the web service port checked below must be a default filled
        // in when the server is created or stored.
        ServerDAO created = servers.createServer("001A25FFFE0B", "Home", "box-home", "127.0.0.2", null,
                null, null, 1L, 2L, 3L, true);
        assertNotNull(created);
        assertEquals("box-home", created.hostName());
        assertEquals(Long.valueOf(8443L), created.distantPortWebService());

        ServerDAO byUuid = servers.getServerByUuid("001A25FFFE0B");
        // Compares ids only, because the lookup by UUID returns a separate object read back from
        // the provider.
        assertEquals(created._id(), byUuid._id());
        assertEquals(1, servers.getServerList().size());

        SsidDAO ssid = ssids.createSsid("HomeWifi");
        assertEquals("HomeWifi", ssids.getSsid(ssid._id()).name());
        // Links the server to the saved Wi-Fi name with a LOCAL connection type, which is read
        // back from the link list below.
        ServerSsidDAO link = servers.createServerSsid(created._id(), ssid._id(), ConnectionType.LOCAL);
        assertEquals(Long.valueOf(ssid._id()), link.ssid_uid());

        List<ServerSsidDAO> links = servers.getServerSsidList(created._id());
        assertEquals(1, links.size());
        assertEquals(ConnectionType.LOCAL, links.get(0).connection_type());

        // Deleting the server removes its links too.
        servers.delete(created._id());
        // A deleted server is looked up as null, while its link list comes back empty rather than
        // null.
        assertNull(servers.getServer(created._id()));
        assertTrue(servers.getServerSsidList(created._id()).isEmpty());
    }

    @Test
    public void deletingAUserAccessRemovesThatAccessAndNoSession() {
        // Alice is given the code "1234" and Bob an empty string, and both belong to site SITE_1
        // under server id 1.
        UserAccessDAO alice = accesses.createUserAccess(-1L, 1L, "SITE_1", "Home", null, "USER_1", "Alice", null,
                false, false, false, "1234", 1L);
        UserAccessDAO bob = accesses.createUserAccess(-1L, 1L, "SITE_1", "Home", null, "USER_2", "Bob", null,
                false, false, false, "", 1L);
        // A session with account id 7 is unrelated to either access; it is used to show that
        // deleting accesses leaves sessions in place.
        sessions.createSession(7L, "LOCAL", "127.0.0.1", "8443", "8090", "SESSION_KEY");

        accesses.delete(alice._id());
        // The last URI notified on the shadow resolver is the user-access collection URI, not a
        // per-row URI.
        assertEquals(AppContract.UserAccessContract.URI, Iterables.getLast(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getNotifiedUris()).uri);
        assertNull(accesses.getUserAccess(alice._id()));
        assertNotNull(accesses.getUserAccess(bob._id()));
        assertEquals(1, sessions.getSessionList().size());

        // deleteAll empties the access list, but the session count below stays at 1.
        accesses.deleteAll();
        assertTrue(accesses.getUserAccessList().isEmpty());
        assertEquals(1, sessions.getSessionList().size());
    }

    @Test
    public void aUserAccessSavedWithoutAnEasylifeFlagConnects() {
        ServerDAO server = servers.createServer("001A25FFFE0B", "Home", "box-home", "127.0.0.2", null,
                null, null, 1L, 2L, 3L, true);
        // Passes null where the previous test passes false, then checks that a connection can
        // still be made with the matching code.
        UserAccessDAO alice = accesses.createUserAccess(-1L, server._id(), "SITE_1", "Home", null, "USER_1", "Alice", null,
                null, false, false, "1234", 1L);

        // A return of -1 from createConnection counts as failure.
        assertTrue(new ConnectionManager(RuntimeEnvironment.getApplication().getContentResolver()).createConnection(alice._id(), "1234") != -1);
    }

    @Test
    public void aSessionIsDeletedByItsAccountAndSessionIds() {
        SessionDAO session = sessions.createSession(7L, "LOCAL", "127.0.0.1", "8443", "8090", "SESSION_KEY");

        // Deletion needs both the account id the session was created with (7) and the session's
        // own id.
        sessions.delete(7L, session._id());
        assertTrue(sessions.getSessionList().isEmpty());
    }

    @Test
    public void anActionsUriCarriesItsAccountAndActionIds() {
        // Builds an action URI from account 7 and action 3, and the getters then parse each id
        // back out of that one URI.
        Uri action = AppContract.ActionContract.getActionUri(7L, 3L);
        assertEquals(7L, AppContract.AccountContract.getAccountUid(action));
        assertEquals(3L, AppContract.ActionContract.getActionUid(action));
    }

    @Test
    public void aCreatedStateAndActionAreReadBackFromTheirOwnRows() {
        // Each created row is returned as read back, so its value and label show what was stored.
        StateDAO state = states.createState(7L, 3L, "CLSID-STATE-LEVEL", "INT", "40", "%");
        assertEquals("40", state.value());
        ActionDAO action = actions.createAction(7L, 3L, "CLSID-PROP-LEVEL", "CLSID-ACTION-SET", "Dim");
        assertEquals("Dim", action.label());
    }
}

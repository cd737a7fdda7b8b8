/*
 * Base launcher screen that records discovered boxes into the local server and SSID stores while
 * it is in the foreground. onCreate builds both managers over the content resolver. onResume
 * registers with the shared DiscoverManager and onPause unregisters, and the listen flag gates
 * callbacks outside that window. Each discovery saves the current SSID, creates or refreshes the
 * server row keyed by the reported uuid, then links server and SSID as a local connection.
 */
package com.belritix.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belritix.commonresourceslib.R;
import com.belritix.core.DiscoverManager;
import com.belritix.domobox.discover.DiscoverResponseBody;

import data.server.ConnectionType;
import data.server.ServerDAO;
import data.server.ServerManager;
import data.server.SsidDAO;
import data.server.SsidManager;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class LauncherActivity extends AppCompatActivity implements DiscoverManager.OnBoxReceivedListener {

    private final static Logger log = LoggerFactory.getLogger(LauncherActivity.class);

    private ServerManager serverManager;
    private SsidManager ssidManager;
    /**
     * True only between onResume and onPause; onBoxReceived ignores every callback while it is
     * false.
     */
    private boolean listen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("[LAUNCHER] onCreate");

        serverManager = new ServerManager(getContentResolver());
        ssidManager = new SsidManager(getContentResolver());

        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.debug("[LAUNCHER] onResume");

        listen = true;
        DiscoverManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        log.debug("[LAUNCHER] onPause");

        // The flag is cleared before unregistering, so any callback delivered after this point is
        // dropped.
        listen = false;
        DiscoverManager.getInstance().removeListener(this);
        super.onPause();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // DiscoverManager.OnBoxReceivedListener
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void onBoxReceived(InetAddress address, DiscoverResponseBody body, String currentSsid) {
        if (!listen) {
            return;
        }

        SsidDAO currentSsidModel = null;

        // Saving the ssid if there is one
        if (currentSsid != null) {
            // The SSID is stored even when the body later proves unusable, because this runs
            // before the uuid check.
            SsidDAO savedSsid = ssidManager.getSsidByName(currentSsid);

            // create the ssid if not existing
            if (savedSsid == null) {
                savedSsid = ssidManager.createSsid(currentSsid);
            }
            currentSsidModel = savedSsid;
        }

        // Without a uuid there is no key to look up a server by, so nothing more is done.
        if (body == null || body.getUuid() == null) {
            return;
        }

        // Search the server from the response uuid
        ServerDAO serverDAO = serverManager.getServerByUuid(body.getUuid());
        if (serverDAO == null) {
            // A new box is stored with its name, current host address, the fixed values 8090 and
            // 8443, and the type, system and software type from the response. The remaining fields
            // are null and the last flag is false.
            serverDAO = serverManager.createServer(body.getUuid(), null, body.getName(),
                    address.getHostAddress(),
                    null, 8090L, 8443L,
                    Long.valueOf(body.getType()), Long.valueOf(body.getSystem()), Long.valueOf(body.getSoftwareType()),
                    false);
        } else {
            // Make sure the information is up to date
            if (serverDAO.uuid() == null || !serverDAO.uuid().equals(body.getUuid()) || serverDAO.hostName() == null || !serverDAO.hostName().equals(body.getName())
                    || serverDAO.localHostAddress() == null || !serverDAO.localHostAddress().equals(address.getHostAddress())
                    || serverDAO.hardwareType() == null || serverDAO.osType() == null || serverDAO.softwareType() == null)
            {
                // Runs when the stored name or host address differs from the response, or when any
                // of the three type fields is empty. Afterwards the row is read again by uuid, so
                // serverDAO reflects the update.
                serverManager.updateById(serverDAO._id(), body.getUuid(), null, body.getName(), address.getHostAddress(),
                        null, null,
                        null, Long.valueOf(body.getType()), Long.valueOf(body.getSystem()), Long.valueOf(body.getSoftwareType()),
                        null, null);
                serverDAO = serverManager.getServerByUuid(body.getUuid());
            }
        }

        // Make sure the ssid is correct
        if (currentSsidModel != null) {
            // If the server/ssid is not already in db, save it
            if (serverDAO != null && serverManager.getServerSsid(serverDAO._id(), currentSsidModel._id()) == null) {
                // The link is created once per server and SSID pair; later discoveries on the same
                // network find it and skip this step.
                serverManager.createServerSsid(serverDAO._id(), currentSsidModel._id(), ConnectionType.LOCAL);
            }
        }
    }

}

/*
 * Process-wide Observable that announces connectivity changes. init creates and registers a
 * NetworkChangeReceiver and gives it a NetworkHandler. Each descriptor the receiver forwards
 * becomes a NETWORK_CHANGED notification to observers such as DiscoverManager, which then read
 * getSSID. reset unregisters the receiver and drops the singleton.
 */
package com.belritix.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkManager extends Observable {

    private static Logger log = LoggerFactory.getLogger(NetworkManager.class);

    private NetworkChangeReceiver networkReceiver;


    private static NetworkManager instance;

    public static NetworkManager getInstance() {
        if (instance == null) {
            NetworkManager.instance = new NetworkManager();
        }
        return instance;
    }

    public static void reset(Context context) {
        if (instance == null)
            return;
        instance.clear(context);
        instance = null;
    }

    public static String NETWORK_CHANGED = "NETWORK_CHANGED";

    public void notifyNetworkChanged() {
        // Observable notifies only after setChanged, so both calls are needed for observers to
        // run.
        setChanged();
        notifyObservers(NETWORK_CHANGED);
    }

    public NetworkChangeReceiver getNetworkReceiver() {
        return networkReceiver;
    }

    static class NetworkHandler extends Handler {
        /**
         * A weak reference, so that the handler held by the receiver does not keep a reset manager
         * alive.
         */
        private final WeakReference<NetworkManager> manager;

        NetworkHandler(NetworkManager manager) {
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            NetworkManager manager = this.manager.get();
            if (manager != null) {
                // Only descriptor payloads trigger a notification, and the payload is not passed
                // on; observers query the manager instead.
                if (msg.obj != null && msg.obj instanceof NetworkChangeReceiver.NetworkDescriptor) {
                    manager.notifyNetworkChanged();
                }
            }
        }
    }

    public void init(Context context) {
        log.debug( "[ETH0] init");
        networkReceiver = new NetworkChangeReceiver(context);
        // The receiver is registered before its handler is set, so a broadcast in between only
        // updates the stored descriptor.
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkReceiver.setHandler(new NetworkHandler(this));
    }

    private void clear(Context context) {
        if (networkReceiver != null) {
            networkReceiver.setHandler(null);
            context.unregisterReceiver(networkReceiver);
        }
    }

    public boolean isConnected() {
        // Before init, both getters report no network: false and null.
        NetworkChangeReceiver.NetworkDescriptor currentNetwork = (networkReceiver == null) ? null : networkReceiver.getCurrentNetwork();
        return currentNetwork != null && currentNetwork.isConnected();
    }

    public String getSSID() {
        NetworkChangeReceiver.NetworkDescriptor currentNetwork = (networkReceiver == null) ? null : networkReceiver.getCurrentNetwork();
        return (currentNetwork != null) ? currentNetwork.getSSID() : null;
    }
}

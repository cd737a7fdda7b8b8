/*
 * Tracks the device's active network as a NetworkDescriptor and forwards it to a Handler when
 * connectivity broadcasts arrive. The descriptor is built in the constructor and rebuilt on each
 * broadcast, so getCurrentNetwork is never null once the constructor has run. getNetworkDescriptor
 * builds a one-off snapshot without storing it. Both builders use the same lookup: the active
 * network info, plus the SSID only when the type is Wi-Fi.
 */
package com.belritix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static Logger log = LoggerFactory.getLogger(NetworkChangeReceiver.class);

    private NetworkDescriptor mCurrentNetwork = null;

    public NetworkDescriptor getCurrentNetwork() {
        return mCurrentNetwork;
    }

    private Handler mHandler;

    public void setHandler(Handler mHandler) {
        // Replacing the handler, including with null, clears anything still queued on the old one;
        // setting the same handler again keeps those messages.
        if (this.mHandler != null && !this.mHandler.equals(mHandler)) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
        this.mHandler = mHandler;
    }

    public NetworkChangeReceiver(Context context) {
        buildNetworkDescriptor(context);
    }

    public synchronized NetworkDescriptor getNetworkDescriptor( Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String ssid;
        NetworkDescriptor currentNetwork;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network yields a "NONE" descriptor that reports disconnected.
        if (activeNetwork != null) {
            ssid = null;
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                ssid = getSSID(context);
            }
            currentNetwork = new NetworkDescriptor(activeNetwork.getTypeName(), activeNetwork.getSubtypeName(), ssid, activeNetwork.isConnected());
        } else {
            currentNetwork = new NetworkDescriptor("NONE", null, null, false);
        }
        log.debug("[ETH0] NETWORK ONE SHOT : " +currentNetwork.toString());
        return currentNetwork;

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The stored descriptor is refreshed first, so the handler and getCurrentNetwork agree.
        buildNetworkDescriptor(context);

        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.obj = mCurrentNetwork;
            // handleMessage is called directly, so the handler code runs synchronously on the
            // receiver's thread rather than being queued.
            mHandler.handleMessage(message);
        }
    }

    /**
     * Synchronized on the receiver, so it cannot interleave with getNetworkDescriptor.
     */
    private synchronized void buildNetworkDescriptor( Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        String ssid = null;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            ssid = null;
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                ssid = getSSID(context);
            }
            mCurrentNetwork = new NetworkDescriptor(activeNetwork.getTypeName(), activeNetwork.getSubtypeName(), ssid, activeNetwork.isConnected());
        } else {
            mCurrentNetwork = new NetworkDescriptor("NONE", null, null, false);
        }
        log.debug("[ETH0] NEW NETWORK : " +mCurrentNetwork.toString());
    }

    private String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo returns a UTF-8 SSID wrapped in double quotes; they are stripped so that
        // comparisons use the bare name.
        return wifiInfo.getSSID().replace("\"", ""); // remove " chars from name
    }

    /**
     * Immutable snapshot; as an inner class, each instance keeps a reference to its receiver.
     */
    public class NetworkDescriptor {
        private String mTypeName;
        private String mSubtypeName;
        private String mSSID;
        private boolean isConnected;

        public NetworkDescriptor(String typeName, String subtypeName, String ssid, boolean connected) {
            mTypeName = typeName;
            mSubtypeName = subtypeName;
            mSSID = ssid;
            isConnected = connected;
        }

        public String getTypeName() {
            return mTypeName;
        }

        public String getSubtypeName() {
            return mSubtypeName;
        }

        public String getSSID() {
            return mSSID;
        }

        public boolean isConnected() {
            return isConnected;
        }

        @Override
        public String toString() {
            // Example: type "MOBILE", subtype "LTE", no SSID and connected give "MOBILE - LTE -
            // CONNECTED"; the fallback descriptor prints "NONE - DISCONNECTED".
            StringBuilder sb = new StringBuilder(mTypeName);
            if (mSubtypeName != null) {
                sb.append(" - "+mSubtypeName);
            }
            if (mSSID != null) {
                sb.append(" - "+mSSID);
            }
            sb.append(" - "+(isConnected ? "CONNECTED" : "DISCONNECTED"));
            return sb.toString();
        }
    }
}

package com.belritix.designstudiolib.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.belritix.designstudiolib.R;

import model.Box;

/**
 * Helpers of the box chooser.
 */
public class BelritixHelper {

    private static final int DEFAULT_PORT_SOCKET = 8090;

    /**
     * Builds the box typed in by hand. An empty port field takes the default port (web service
     * from DefaultPortWebService, socket 8090), as the favorites table does.
     *
     * @param address    IP address or host name, with no scheme, port or path
     * @param portWS     web service port, may be empty
     * @param portSocket socket port, may be empty
     * @return the box, not yet named nor pinned
     * @throws IllegalArgumentException when the address or a port is not valid
     */
    public static Box parseBoxIP(Context context, String address, String portWS, String portSocket) {
        String hostname = address.trim();
        if (hostname.isEmpty() || !hostname.matches("[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?")) {
            throw new IllegalArgumentException("Invalid box address: " + address);
        }

        Box box = new Box();
        box.setHostname(hostname);
        box.setPortWebService(parsePort(portWS, Integer.parseInt(context.getString(R.string.DefaultPortWebService))));
        box.setPortSocket(parsePort(portSocket, DEFAULT_PORT_SOCKET));
        return box;
    }

    private static int parsePort(String port, int defaultPort) {
        if (port == null || TextUtils.isEmpty(port.trim())) {
            return defaultPort;
        }
        int value = Integer.parseInt(port.trim());
        if (value < 1 || value > 65535) {
            throw new IllegalArgumentException("Invalid port: " + port);
        }
        return value;
    }
}

package com.belritix.designstudiolib.constants;

public class Constants {

    /**
     * 4 * 60 * 1000 = 240000 ms, four minutes.
     */
    public static final int KEEP_ALIVE_TIME_MS = 4 * 60 * 1000;
    
    /**
     * DNS-SD service type looked up on the local network.
     */
    public static final String BELRITIX_BOX_SERVICE_NAME = "_domoServer._tcp.local.";
    //Si besoin de modifier le nom d'hôte
    public static final String BELRITIX_BOX_HOSTNAME = "tunesremote";

}

/*
 * Serializable description of a box as seen for connection: an id, a uuid, a pinned flag, local
 * and distant host addresses, distant socket and web service ports, a name, and hardware, OS and
 * software type codes. The distant ports start at the local port constants until a setter changes
 * them. isDemo tests the local host address against the demo marker.
 */
package model;

import java.io.Serializable;

public class BoxDescriptor implements Serializable {

    /* Constants - Static */
    private static final long serialVersionUID = 550163996042357469L;
    /**
     * Local host address value that marks the demo site; isDemo compares against it ignoring
     * letter case.
     */
    public static final String SITE_DEMO = "DEMO";
    /**
     * Default socket port; the distant socket port starts at this value.
     */
    public static final int LOCAL_PORT_SOCKET = 8090;
    /**
     * Default web service port; the distant web service port starts at this value.
     */
    public static final int LOCAL_PORT_WEB_SERVICE = 8443;
    /* Fields */
    private int id;
    private String uuid;
    private boolean isPinned;
    private String localHostAddress;
    /**
     * On a new descriptor getDistantPortSocket returns 8090 and getDistantPortWebService returns
     * 8443 until they are set.
     */
    private int distantPortSocket = LOCAL_PORT_SOCKET;
    private int distantPortWebService = LOCAL_PORT_WEB_SERVICE;
    private String name;
    private String distantHostAddress;
    private int hardwareType;
    private int osType;
    private int softwareType;

    /* Getters and setters */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalHostAddress() {
        return localHostAddress;
    }

    public void setLocalHostAddress(String localHostAddress) {
        this.localHostAddress = localHostAddress;
    }

    public String getDistantHostAddress() {
        return distantHostAddress;
    }

    public void setDistantHostAddress(String distantHostAddress) {
        this.distantHostAddress = distantHostAddress;
    }

    public int getDistantPortSocket() {
        return distantPortSocket;
    }

    public void setDistantPortSocket(int distantPortSocket) {
        this.distantPortSocket = distantPortSocket;
    }

    public int getDistantPortWebService() {
        return distantPortWebService;
    }

    public void setDistantPortWebService(int distantPortWebService) {
        this.distantPortWebService = distantPortWebService;
    }

    public int getHardwareType() {
        return hardwareType;
    }

    public void setHardwareType(int hardwareType) {
        this.hardwareType = hardwareType;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public int getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(int softwareType) {
        this.softwareType = softwareType;
    }

    public boolean isPinned() {
        return isPinned;
    }

    /**
     * The setter is named setPinned while the field is isPinned, which matches the isPinned
     * getter.
     */
    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public boolean isDemo() {
        final String hostname = this.getLocalHostAddress();

        // The demo test uses the local host address, not the distant one; a null address returns
        // false.
        return SITE_DEMO.equalsIgnoreCase(hostname);
    }
}

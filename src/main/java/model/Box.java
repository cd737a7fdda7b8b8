/*
 * Serializable record of one box connection: host name, web service and socket ports, display
 * name, identifiers, favorite and auto-connect flags, and integer type and version codes, each
 * with a getter and setter. isDemo marks the box whose host name equals the demo marker.
 */
package model;

import java.io.Serializable;

public class Box implements Serializable {
	
	// region Constants - Static
	
	private static final long serialVersionUID = 550163996042357469L;

	/**
	 * Host name value that marks the demo site; isDemo compares against it ignoring letter case.
	 */
	public static final String SITE_DEMO = "DEMO"; 
	
	// endregion 
	
	// region Fields

	/* Fields */
	private int id;
	/**
	 * Besides a network host, this can hold the demo marker tested by isDemo.
	 */
	private String hostname;
	/**
	 * Web service and socket connections use separate ports, so each is stored on its own.
	 */
	private int portWebService;
	private int portSocket;
	private String friendlyName;
	private String uuid;
	private String ssid;
	private boolean isFavorite;
	private boolean autoConnect;
	private int boxType;
	private int systemVersion;
	private int softwareType;

	// endregion

	// region Constructor

	/* Constructors */
	public Box() {
	}
	
	/**
	 * This overload sets ssid to null; the next one takes ssid as an argument and sets the other
	 * fields the same way.
	 */
	public Box(int id, String hostname, int portWebService, int portSocket, String friendlyName, String uuid, boolean isFavorite, boolean autoConnect, int boxType, int systemVersion, int softwareType) {
		this.id = id;
		this.hostname = hostname;
		this.portWebService = portWebService;
		this.portSocket = portSocket;
		this.friendlyName = friendlyName;
		this.uuid = uuid;
		this.ssid = null;
		this.isFavorite = isFavorite;
		this.autoConnect = autoConnect;
		this.boxType = boxType;
		this.systemVersion = systemVersion;
		this.softwareType = softwareType;
	}

	public Box(int id, String hostname, int portWebService, int portSocket, String friendlyName, String uuid, String ssid, boolean isFavorite, boolean autoConnect, int boxType, int systemVersion, int softwareType) {
		this.id = id;
		this.hostname = hostname;
		this.portWebService = portWebService;
		this.portSocket = portSocket;
		this.friendlyName = friendlyName;
		this.uuid = uuid;
		this.ssid = ssid;
		this.isFavorite = isFavorite;
		this.autoConnect = autoConnect;
		this.boxType = boxType;
		this.systemVersion = systemVersion;
		this.softwareType = softwareType;
	}

	// endregion

	// region Getters -Setters


	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public String getHostname() {
		return hostname;
	}
	
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPortWebService() {
		return portWebService;
	}
	
	public void setPortWebService(int portWebService) {
		this.portWebService = portWebService;
	}

	public int getPortSocket() {
		return portSocket;
	}
	
	public void setPortSocket(int portSocket) {
		this.portSocket = portSocket;
	}

	public String getFriendlyName() {
		return friendlyName;
	}
	
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getSsid() {
		return ssid;
	}
	
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	/**
	 * Returns the same field as isFavorite, so callers can use either name.
	 */
	public boolean getFavorite() {
		return isFavorite;
	}
	
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean getAutoConnect() {
		return autoConnect;
	}
	
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public int getBoxType() {
		return boxType;
	}
	
	public void setBoxType(int boxType) {
		this.boxType = boxType;
	}

	public int getSystemVersion() {
		return systemVersion;
	}
	
	public void setSystemVersion(int systemVersion) {
		this.systemVersion = systemVersion;
	}

	public int getSoftwareType() {
		return softwareType;
	}

	public void setSoftwareType(int softwareType) {
		this.softwareType = softwareType;
	}
	
	// endregion

	// region Methods

	public boolean isDemo() {
		final String hostname = this.getHostname();

		// Calling equalsIgnoreCase on the constant returns false for a null host name instead of
		// throwing; "demo" and "Demo" both match.
		return SITE_DEMO.equalsIgnoreCase(hostname);
	}

	// endregion
}

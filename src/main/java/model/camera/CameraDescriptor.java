/*
 * Describes one network camera: its local and remote address, ports, URL path, credentials,
 * pan/tilt and preset URLs, and identifying keys. getUrlString picks the address to stream from by
 * checking a stored full URL first, then the LAN or WAN address depending on Session local access.
 * getInputStream opens that URL over HTTP, adding Basic authentication when credentials exist. For
 * Android Parcels, writeToParcel packs every field into a 24-slot string array that the Parcel
 * constructor unpacks by the same indexes.
 */
package model.camera;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import data.Session;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import model.action.ActionTargetTypeEnum;

import okhttp3.Callback;

public class CameraDescriptor extends VideoStreamable implements Parcelable {
	/**
	 * Left at 0 by the default constructor and the constructor without an id; set by the other
	 * constructor, the setter or a Parcel.
	 */
	private int cameraId;
	private String label;
	private String login;
	private String password;
	private String localIpAddress;
	private String remoteIpAddress;
	private String urlQuery;
	private String localPort;
	private String remotePort;
	/**
	 * Parsed Uri forms of the string URLs; each stays null when its string was null.
	 */
	private Uri internalUrl;
	private Uri externalUrl;
	private Integer displayOrder;
	
	/**
	 * A null value means that move or preset is not configured; isPTZAvailable checks all eight.
	 */
	private String url_down = null;
	private String url_left = null;
	private String url_right = null;
	private String url_up = null;
	private String url_preset1 = null;
	private String url_preset2 = null;
	private String url_preset3 = null;
	private String url_preset4 = null;
	
	/**
	 * Set by the constructors, setPictureKey and Parcels, and written at index 18.
	 */
	private String pictureKey;
	private String cameraKey;
	private String cameraCLSID;
	private String formatCLSID;
	
	/**
	 * Leaves every field null or 0, so getUrlString returns null until an address or internal URL
	 * is set.
	 */
	public CameraDescriptor() {
	}

        public int getCameraId() {
        return cameraId;
        }

        public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
        }

	/**
	 * Same as the constructor below but without an id, so cameraId stays 0.
	 */
	public CameraDescriptor(String label, String localIpAddress, String localPort, String remoteIpAddress, String remotePort, String urlQuery, String login, String password, Integer displayOrder, String urlDown, String urlLeft, String urlRight, String urlUp, String urlPreset1, String urlPreset2, String urlPreset3, String urlPreset4, String pictureKey, String cameraKey, String cameraCLSID, String formatCLSID, String internalUrl, String externalUrl) {
		this.label = label;
		this.localIpAddress = localIpAddress;
		this.localPort = localPort;
		this.remoteIpAddress = remoteIpAddress;
		this.remotePort = remotePort;
		this.urlQuery = urlQuery;
		this.login = login;
		this.password = password;
		this.displayOrder = displayOrder;
		
		this.url_down = urlDown;
		this.url_left = urlLeft;
		this.url_right = urlRight;
		this.url_up = urlUp;
		this.url_preset1 = urlPreset1;
		this.url_preset2 = urlPreset2;
		this.url_preset3 = urlPreset3;
		this.url_preset4 = urlPreset4;
		
		this.pictureKey = pictureKey;
		this.cameraKey = cameraKey;
		this.cameraCLSID = cameraCLSID;
		this.formatCLSID = formatCLSID;
		
		// The URLs are given as Strings and parsed here
		if (internalUrl != null) {
	        	this.internalUrl = Uri.parse(internalUrl);
        	}
        	if (externalUrl != null) {
        	    this.externalUrl = Uri.parse(externalUrl);
        	}
	}

	/**
	 * Copies every argument as given; only the two URL strings are converted, into Uri, when they
	 * are not null.
	 */
	public CameraDescriptor(int cameraId, String label, String localIpAddress, String localPort, String remoteIpAddress, String remotePort, String urlQuery, String login, String password, Integer displayOrder, String urlDown, String urlLeft, String urlRight, String urlUp, String urlPreset1, String urlPreset2, String urlPreset3, String urlPreset4, String pictureKey, String cameraKey, String cameraCLSID, String formatCLSID, String internalUrl, String externalUrl) {
                this.cameraId = cameraId;
		this.label = label;
		this.localIpAddress = localIpAddress;
		this.localPort = localPort;
		this.remoteIpAddress = remoteIpAddress;
		this.remotePort = remotePort;
		this.urlQuery = urlQuery;
		this.login = login;
		this.password = password;
		this.displayOrder = displayOrder;
		
		this.url_down = urlDown;
		this.url_left = urlLeft;
		this.url_right = urlRight;
		this.url_up = urlUp;
		this.url_preset1 = urlPreset1;
		this.url_preset2 = urlPreset2;
		this.url_preset3 = urlPreset3;
		this.url_preset4 = urlPreset4;
		
		this.pictureKey = pictureKey;
		this.cameraKey = cameraKey;
		this.cameraCLSID = cameraCLSID;
		this.formatCLSID = formatCLSID;
		
		// The URLs are given as Strings and parsed here
		if (internalUrl != null) {
	        	this.internalUrl = Uri.parse(internalUrl);
        	}
        	if (externalUrl != null) {
        	    this.externalUrl = Uri.parse(externalUrl);
        	}
	}

	/**
	 * Unpacks the 24-slot array written by writeToParcel, so both sides must use 24 slots and the
	 * same index for each field.
	 */
	public CameraDescriptor(Parcel in) {
		String[] data = new String[24];
		in.readStringArray(data);

		// A failed number parse at index 0 or 9 stops the unpacking and logs the error. Fields
		// after the failing index stay at defaults. For example, a non-numeric data[0] leaves
		// every field unset.
		try {
			cameraId = Integer.parseInt(data[0]);
			label = data[1];
			localIpAddress = data[2];
			localPort = data[3];
			remoteIpAddress = data[4];
			remotePort = data[5];
			urlQuery = data[6];
			login = data[7];
			password = data[8];
			// A null slot stays null instead of making parseInt throw.
			displayOrder = data[9] == null ? null : Integer.parseInt(data[9]);
				
			url_down = data[10];
			url_left = data[11];
			url_right = data[12];
			url_up = data[13];
			url_preset1 = data[14];
			url_preset2 = data[15];
			url_preset3 = data[16];
			url_preset4 = data[17];
			
			pictureKey = data[18];
			cameraKey = data[19];
			cameraCLSID = data[20];
			formatCLSID = data[21];
			if (data[22] != null) {
	        		this.internalUrl = Uri.parse(data[22]);
        		}
        		if (data[23] != null) {
        		   this.externalUrl = Uri.parse(data[23]);
        		}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	@Override
	public ActionTargetTypeEnum getTargetType(){
		// Marks this object as a camera for action targeting.
		return ActionTargetTypeEnum.CAMERA;
	}

        @Override
        public String getKey() {
                // The camera key serves as this object's key.
                return getCameraKey();
        }

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCameraKey() {
		return cameraKey;
	}

	public void setCameraKey(String cameraKey) {
		this.cameraKey = cameraKey;
	}

	public String getCameraCLSID() {
		return cameraCLSID;
	}

	public void setCameraCLSID(String cameraCLSID) {
		this.cameraCLSID = cameraCLSID;
	}

	public String getFormatCLSID() {
		return formatCLSID;
	}

	public void setFormatCLSID(String formatCLSID) {
		this.formatCLSID = formatCLSID;
	}
	
	public void setPictureKey(String pictureKey){
		this.pictureKey = pictureKey;
	}

	public String getLocalIpAddress() {
		return localIpAddress;
	}

	public void setLocalIpAddress(String localIpAddress) {
		this.localIpAddress = localIpAddress;
	}

	public String getLocalPort() {
		return localPort;
	}

	public void setLocalPort(String port) {
		this.localPort = port;
	}

	public String getRemoteIpAddress() {
		return remoteIpAddress;
	}

	public void setRemoteIpAddress(String remoteIpAddress) {
		this.remoteIpAddress = remoteIpAddress;
	}

	public String getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(String remotePort) {
		this.remotePort = remotePort;
	}

	public String getUrlQuery() {
		return urlQuery;
	}

	public void setUrlQuery(String urlQuery) {
		this.urlQuery = urlQuery;
	}
	
	public Uri getInternalUrl() {
        	return internalUrl;
    	}

    	public void setInternalUrl(Uri internalUrl) {
        	this.internalUrl = internalUrl;
    	}

    	public Uri getExternalUrl() {
        	return externalUrl;
    	}
	
    	public void setExternalUrl(Uri externalUrl) {
        	this.externalUrl = externalUrl;
    	}

	@Override
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	public String getUrlDown() {
	    return url_down;
	}
	
	public void setUrlDown(String urlDown) {
	    this.url_down = urlDown;
	}
	
	public String getUrlLeft() {
            return url_left;
        }
	
	public void setUrlLeft(String urlLeft) {
            this.url_left = urlLeft;
        }
	
	public String getUrlRight() {
	    return url_right;
	}
	
	public void setUrlRight(String urlRight) {
            this.url_right = urlRight;
        }
	
	public String getUrlUp() {
	    return url_up;
	}
	
	public void setUrlUp(String urlUp) {
            this.url_up = urlUp;
        }
	
	public String getUrlPreset1() {
            return url_preset1;
        }

        public void setUrlPreset1(String urlPreset1) {
            this.url_preset1 = urlPreset1;
        }
	
	public String getUrlPreset2() {
            return url_preset2;
        }

        public void setUrlPreset2(String urlPreset2) {
            this.url_preset2 = urlPreset2;
        }
	
	public String getUrlPreset3() {
            return url_preset3;
        }

        public void setUrlPreset3(String urlPreset3) {
            this.url_preset3 = urlPreset3;
        }
	
	public String getUrlPreset4() {
            return url_preset4;
        }

        public void setUrlPreset4(String urlPreset4) {
            this.url_preset4 = urlPreset4;
        }
	
	/**
	 * True when any of the eight URLs is non-null. Only null is tested, so a URL set to an empty
	 * string still counts as available.
	 */
	public boolean isPTZAvailable() {
	    return getUrlUp() != null || getUrlRight() != null || getUrlDown() != null || getUrlLeft() != null ||
	            getUrlPreset1() != null || getUrlPreset2() != null || getUrlPreset3() != null || getUrlPreset4() != null;
	}

    @Override
    public int describeContents() {
            return 0;
    }

    public static final Parcelable.Creator<CameraDescriptor> CREATOR = new Parcelable.Creator<CameraDescriptor>() {
            public CameraDescriptor createFromParcel(Parcel in) {
                    return new CameraDescriptor(in);
            }

            public CameraDescriptor[] newArray(int size) {
                    return new CameraDescriptor[size];
            }
    };

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// Index layout: 0 id, 1 label, 2 to 5 local and remote address and port, 6 query, 7 login,
		// 8 password, 9 display order, 10 to 17 the move and preset URLs, 18 to 21 the keys, 22
		// and 23 the full URLs.
		String[] data = new String[24];
		data[0] = String.valueOf(cameraId);
		data[1] = label;
		data[2] = localIpAddress;
		data[3] = localPort;
		data[4] = remoteIpAddress;
		data[5] = remotePort;
		data[6] = urlQuery;
		data[7] = login;
		data[8] = password;
		// A null display order is written as null, not as the text "null", so the reader can keep
		// it null.
		data[9] = (displayOrder == null) ? null : String.valueOf(displayOrder);
		
        data[10] = url_down;
        data[11] = url_left;
        data[12] = url_right;
        data[13] = url_up;
        data[14] = url_preset1;
        data[15] = url_preset2;
        data[16] = url_preset3;
        data[17] = url_preset4;
		
		data[18] = pictureKey;
		data[19] = cameraKey;
		data[20] = cameraCLSID;
		data[21] = formatCLSID;
		// The Uri values travel as strings and are parsed again by the Parcel constructor.
		data[22] = internalUrl == null ? null : internalUrl.toString();
        data[23] = externalUrl == null ? null : externalUrl.toString();
		
		dest.writeStringArray(data);
	}

	@Override
	public String getUrlString() {
		// The full internal URL wins only when both addresses are null; an empty-string address
		// skips this branch.
		if(localIpAddress == null && remoteIpAddress == null && internalUrl != null){ // only a full URL is set
			return internalUrl.toString();
		} else if(!TextUtils.isEmpty(localIpAddress) && Session.getInstance().isLocalAccess()){ // LAN case
			return "http://" + localIpAddress 
					+ (TextUtils.isEmpty(localPort)?"":(":" + localPort)) 
					+ (TextUtils.isEmpty(urlQuery)?"":urlQuery);
		} else if(!TextUtils.isEmpty(remoteIpAddress)){ // WAN case
			return "http://" + remoteIpAddress 
					+ (TextUtils.isEmpty(remotePort)?"":(":" + remotePort)) 
					+ (TextUtils.isEmpty(urlQuery)?"":urlQuery);
		} else if (!TextUtils.isEmpty(localIpAddress)){ // LAN by default
			return "http://" + localIpAddress 
					+ (TextUtils.isEmpty(localPort)?"":(":" + localPort)) 
					+ (TextUtils.isEmpty(urlQuery)?"":urlQuery);
		}
		// Reached when neither address is set and the full-URL case did not apply.
		return null;
	}
	
	public void getImageFromStream(Callback callback) throws IOException { 
		// The URL may be null when no address is configured; it is passed with the callback to the
		// two-argument getImageFromStream.
		String imageUrl = getUrlString();
		getImageFromStream(imageUrl, callback);
	}
	
	/**
	 * The url must not be null. On any malformed URL or I/O failure the error is logged and null
	 * is returned, so callers must check the result.
	 */
	private InputStream getInputStream(String url){
		InputStream inputStream = null; 
        try {
        	URL mURL = null;
        	if(url.contains(":/")){
        		mURL = new URL(url);
        	} else {
        		mURL = new URL("http://" + url);
        	}
		        HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
		        // Basic authentication is added only when login and password are both non-empty.
		        if(!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)){
					String userCredentials = login + ":" + password;
					// NO_WRAP keeps the encoded credentials on one line so the header stays valid.
					String basicAuth = "Basic " + new String(Base64.encode(userCredentials.getBytes(), Base64.NO_WRAP));
					connection.setRequestProperty ("Authorization", basicAuth);
				}
		        // Connecting and reading each give up after 5000 ms, ending in the IOException
		        // branch.
		        connection.setConnectTimeout(5000);
		        connection.setReadTimeout(5000);
		        connection.setUseCaches(false);
		        connection.setDoOutput(false);
		        // Opening the stream sends the request; a failure or error status throws
		        // IOException, caught below.
		        inputStream = connection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
      return inputStream;
	}
	
	private InputStream getInputStream(){
		// Builds the URL with getUrlString, which can be null for an unconfigured camera.
		String imageUrl = getUrlString();
		return getInputStream(imageUrl);
	}

	@Override
	public String getPictureKey() {
		// Always returns null, not the stored pictureKey field.
		return null;
	}

}

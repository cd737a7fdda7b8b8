/*
 * Holds six SIP registration values as a mutable bean and moves them across Android Parcels.
 * writeToParcel writes the values in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Setters store values as given, with no checks.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SIP account of a visiophone (its sipAddrLD element): the proxy and domain to register with and
 * the credentials. Carried inside Visiophone's parcel.
 */
public class SipAdress implements Parcelable {

    private String login;
    private String password;
    private int port;
    private String proxy;
    private String sipDomain;
    private String sipUser;

    public SipAdress() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering one side alone shifts every
     * later value, so proxy would land in sipDomain.
     */
    protected SipAdress(Parcel in) {
        login = in.readString();
        password = in.readString();
        port = in.readInt();
        proxy = in.readString();
        sipDomain = in.readString();
        sipUser = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<SipAdress> CREATOR = new Creator<SipAdress>() {
        @Override
        public SipAdress createFromParcel(Parcel in) {
            return new SipAdress(in);
        }

        @Override
        public SipAdress[] newArray(int size) {
            return new SipAdress[size];
        }
    };

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getProxy() {
        return proxy;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public String getSipUser() {
        return sipUser;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public void setSipUser(String sipUser) {
        this.sipUser = sipUser;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format shared with the Parcel constructor, so a new field must be
        // added at the same position in both.
        dest.writeString(login);
        dest.writeString(password);
        dest.writeInt(port);
        dest.writeString(proxy);
        dest.writeString(sipDomain);
        dest.writeString(sipUser);
    }
}

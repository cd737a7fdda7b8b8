/*
 * Describes a video door-entry device as a video source. It holds the device's address, display
 * data, credentials and SIP addresses, and turns the address into a fixed still-image URL that the
 * inherited HTTP helpers fetch with the stored login and password. It can be passed between
 * Android components as a Parcelable: writeToParcel writes the fields, and CREATOR rebuilds them
 * through the protected constructor, which reads them back in the same order.
 */
package model.camera;

import android.os.Parcel;
import android.os.Parcelable;

import model.SipAdress;
import model.action.ActionTargetTypeEnum;

public class Visiophone extends VideoStreamable implements Parcelable {

    private String catg_clsid;
    /**
     * Host text inserted verbatim into the image URL by getURLVisio, so it should carry no scheme.
     */
    private String ip_visio;
    private String label;
    /**
     * Returned by getLogin for basic authentication; if empty, no credentials are sent by either
     * the request or the authenticator.
     */
    private String login_visu_visio;
    private String model_clsid;
    private int ordr_view;
    /**
     * Returned by getPassword; both it and the login must be non-empty for credentials to be used.
     */
    private String password_visu_visio;
    private String picture_key;
    private String sound_key;
    private String visio_key;
    private String type;
    /**
     * Stored in the parcel as one byte, 1 for true and 0 for false.
     */
    private boolean showOpenDoorButton;
    private String sipAddrDoorStation;
    /**
     * Parceled as a nested Parcelable, unlike the door-station address, which is plain text.
     */
    private SipAdress sipAddrLD;
    private String camera_key;

    /**
     * Leaves every field at its default, to be filled through the setters.
     */
    public Visiophone() {
    }

    public String getCatgClsid() {
        return catg_clsid;
    }

    public void setCatgClsid(String catg_clsid) {
        this.catg_clsid = catg_clsid;
    }

    public String getIpVisio() {
        return ip_visio;
    }

    public String getURLVisio() {
        return "http://" + ip_visio + "/control/faststream.jpg?stream=full&fps=0&error=picture&noaudio";
    }

    /**
     * Supplies the device URL required by VideoStreamable; it is always the same as getURLVisio.
     */
    public String getUrlString() {
        return getURLVisio();
    }

    public void setIpVisio(String ip_visio) {
        this.ip_visio = ip_visio;
    }

    public ActionTargetTypeEnum getTargetType() {
        return ActionTargetTypeEnum.VISIO;
    }

    @Override
    public String getKey() {
        // The target key is the visio key, not camera_key.
        return getVisioKey();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLogin() {
        return login_visu_visio;
    }

    public String getPassword() {
        return password_visu_visio;
    }

    public void setLoginVisuVisio(String login_visu_visio) {
        this.login_visu_visio = login_visu_visio;
    }

    public String getModelClsid() {
        return model_clsid;
    }

    public void setModelClsid(String model_clsid) {
        this.model_clsid = model_clsid;
    }

    public int getOrdrView() {
        return ordr_view;
    }

    public void setOrdrView(int ordr_view) {
        this.ordr_view = ordr_view;
    }

    public void setPasswordVisuVisio(String password_visu_visio) {
        this.password_visu_visio = password_visu_visio;
    }

    public String getPictureKey() {
        return null;
    }

    public void setPictureKey(String picture_key) {
        this.picture_key = picture_key;
    }

    public String getSound_key() {
        return sound_key;
    }

    public void setSound_key(String sound_key) {
        this.sound_key = sound_key;
    }

    public String getVisioKey() {
        return visio_key;
    }

    public void setVisioKey(String visio_key) {
        this.visio_key = visio_key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SipAdress getSipAddrLD() {
        return sipAddrLD;
    }

    public void setSipAddrLD(SipAdress sipAddrLD) {
        this.sipAddrLD = sipAddrLD;
    }

    public String getSipAddrDoorStation() {
        return sipAddrDoorStation;
    }

    public void setSipAddrDoorStation(String sipAddrDoorStation) {
        this.sipAddrDoorStation = sipAddrDoorStation;
    }

    public boolean isShowOpenDoorButton() {
        return showOpenDoorButton;
    }

    public void setShowOpenDoorButton(boolean showOpenDoorButton) {
        this.showOpenDoorButton = showOpenDoorButton;
    }

    public String getCamera_key() {
        return camera_key;
    }

    public void setCamera_key(String camera_key) {
        this.camera_key = camera_key;
    }

    /**
     * Reads must follow writeToParcel exactly; type and camera_key come after the SIP addresses
     * and the button flag rather than in declaration order, and moving any read would shift every
     * value after it.
     */
    protected Visiophone(Parcel in) {
        catg_clsid = in.readString();
        ip_visio = in.readString();
        label = in.readString();
        login_visu_visio = in.readString();
        model_clsid = in.readString();
        ordr_view = in.readInt();
        password_visu_visio = in.readString();
        picture_key = in.readString();
        sound_key = in.readString();
        visio_key = in.readString();
        sipAddrDoorStation = in.readString();
        // SipAdress's class loader is passed so the nested Parcelable can be rebuilt from its
        // stored class name.
        sipAddrLD = in.readParcelable(SipAdress.class.getClassLoader());
        // Any non-zero byte reads back as true.
        showOpenDoorButton = in.readByte() != 0;
        type = in.readString();
        camera_key = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catg_clsid);
        dest.writeString(ip_visio);
        dest.writeString(label);
        dest.writeString(login_visu_visio);
        dest.writeString(model_clsid);
        dest.writeInt(ordr_view);
        dest.writeString(password_visu_visio);
        dest.writeString(picture_key);
        dest.writeString(sound_key);
        dest.writeString(visio_key);
        dest.writeString(sipAddrDoorStation);
        // A null SIP address is written as a null marker, which readParcelable turns back into
        // null.
        dest.writeParcelable(sipAddrLD, 0);
        dest.writeByte((byte) (showOpenDoorButton ? 1 : 0));
        dest.writeString(type);
        dest.writeString(camera_key);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Visiophone> CREATOR = new Parcelable.Creator<Visiophone>() {
        @Override
        public Visiophone createFromParcel(Parcel in) {
            return new Visiophone(in);
        }

        @Override
        public Visiophone[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills.
            return new Visiophone[size];
        }
    };
}

/*
 * Maps one camera entry of the access-list reply from XML through Simple XML annotations and
 * exposes each field by getter and setter, for CameraViewModel to copy into a CameraDescriptor.
 */
package net.gartania.camera.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip child elements that have no matching field.
 */
@Root(name = "return", strict = false)
public class CameraSOAPReponseData {

    /**
     * label and camera_key leave required at its default of true, so an entry missing either fails
     * parsing; every other element may be absent and then stays null.
     */
    @Element(name = "label")
    private String label;
    @Element(name = "picture_key", required = false)
    private String picture_key;
    @Element(name = "camera_key")
    private String camera_key;
    @Element(name = "camera_clsid", required = false)
    private String camera_clsid;
    /**
     * CameraViewModel drops entries whose format_clsid or camera_key is null, so an entry without
     * this element never reaches the camera list.
     */
    @Element(name = "format_clsid", required = false)
    private String format_clsid;
    /**
     * url becomes the descriptor's internal Uri and url_ext its external one; when either is
     * absent, that Uri is set to null.
     */
    @Element(name = "url", required = false)
    private String url;
    @Element(name = "url_ext", required = false)
    private String url_ext;
    /**
     * The direction and preset urls are passed on to the descriptor as plain strings, without
     * parsing.
     */
    @Element(name = "url_up", required = false)
    private String url_up;
    @Element(name = "url_down", required = false)
    private String url_down;
    @Element(name = "url_left", required = false)
    private String url_left;
    @Element(name = "url_right", required = false)
    private String url_right;
    @Element(name = "url_preset1", required = false)
    private String url_preset1;
    @Element(name = "url_preset2", required = false)
    private String url_preset2;
    @Element(name = "url_preset3", required = false)
    private String url_preset3;
    @Element(name = "url_preset4", required = false)
    private String url_preset4;
    /**
     * login and password are copied unchanged into the descriptor.
     */
    @Element(name = "login", required = false)
    private String login;
    @Element(name = "password", required = false)
    private String password;

    /**
     * The parser fills the annotated fields directly, so these setters matter only to code that
     * builds entries by hand.
     */
    public String getCamera_clsid() {
        return camera_clsid;
    }

    public void setCamera_clsid(String camera_clsid) {
        this.camera_clsid = camera_clsid;
    }

    public String getCamera_key() {
        return camera_key;
    }

    public void setCamera_key(String camera_key) {
        this.camera_key = camera_key;
    }

    public String getFormat_clsid() {
        return format_clsid;
    }

    public void setFormat_clsid(String format_clsid) {
        this.format_clsid = format_clsid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPicture_key() {
        return picture_key;
    }

    public void setPicture_key(String picture_key) {
        this.picture_key = picture_key;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_ext() {
        return url_ext;
    }

    public void setUrl_ext(String url_ext) {
        this.url_ext = url_ext;
    }

    public String getUrl_down() {
        return url_down;
    }

    public void setUrl_down(String url_down) {
        this.url_down = url_down;
    }

    public String getUrl_left() {
        return url_left;
    }

    public void setUrl_left(String url_left) {
        this.url_left = url_left;
    }

    public String getUrl_right() {
        return url_right;
    }

    public void setUrl_right(String url_right) {
        this.url_right = url_right;
    }

    public String getUrl_up() {
        return url_up;
    }

    public void setUrl_up(String url_up) {
        this.url_up = url_up;
    }

    public String getUrl_preset1() {
        return url_preset1;
    }

    public void setUrl_preset1(String url_preset1) {
        this.url_preset1 = url_preset1;
    }

    public String getUrl_preset2() {
        return url_preset2;
    }

    public void setUrl_preset2(String url_preset2) {
        this.url_preset2 = url_preset2;
    }

    public String getUrl_preset3() {
        return url_preset3;
    }

    public void setUrl_preset3(String url_preset3) {
        this.url_preset3 = url_preset3;
    }

    public String getUrl_preset4() {
        return url_preset4;
    }

    public void setUrl_preset4(String url_preset4) {
        this.url_preset4 = url_preset4;
    }
}

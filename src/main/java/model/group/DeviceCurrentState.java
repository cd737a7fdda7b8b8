/*
 * Serializable holder for one resource's current value and whether it is authorized. The
 * constructor sets all three fields, and each setter can change one of them afterwards.
 * DeviceGroup keeps one of these as its current state.
 */
package model.group;

import java.io.Serializable;

public class DeviceCurrentState implements Serializable {

    private static final long serialVersionUID = -4948739392791608595L;
    private int idRessource;
    private String value;
    /**
     * Stored apart from value; nothing in this class ties the flag to what the value holds.
     */
    private boolean authorized;

    public DeviceCurrentState(int idRessource, String value, boolean authorized) {
        this.idRessource = idRessource;
        this.value = value;
        this.authorized = authorized;
    }

    public int getIdRessource() {
        return idRessource;
    }

    public String getValue() {
        return value;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setIdRessource(int idRessource) {
        this.idRessource = idRessource;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }
}

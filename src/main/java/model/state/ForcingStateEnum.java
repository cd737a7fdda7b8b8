/*
 * Lists three forcing states; each constant keeps a printable value and a braced tag, both fixed
 * at construction.
 */
package model.state;

public enum ForcingStateEnum {
    UNFORCE("UNFORCE", "{CLSID-LBL-UNFORCE}"),
    FORCING_OFF("FORCING_OFF", "{CLSID-LBL-FORCING-OFF}"),
    FORCING_ON("FORCING_ON", "{CLSID-LBL-FORCING-ON}");
    ;

    private final String value;
    private final String clsid_lbl;

    private ForcingStateEnum(String value, String clsid_lbl)
    {
        this.value = value;
        this.clsid_lbl = clsid_lbl;
    }
    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Returns the tag, e.g. {CLSID-LBL-FORCING-ON} for FORCING_ON.
     */
    public String getClsid_lbl() {
        return clsid_lbl;
    }
}

/*
 * Defines three modes, each pairing the text that toString returns with a separate braced tag that
 * getClsid_lbl returns.
 */
package model.state;

public enum EnergieModeEnum {
    HIVER("HIVER", "{CLSID-LBL-HIVER}"),
    ETE("ETE", "{CLSID-LBL-ETE}"),
    HORS_GEL("HORS_GEL", "{CLSID-LBL-HORS-GEL}");

    private final String value;
    private final String clsid_lbl;

    private EnergieModeEnum(String value, String clsid_lbl)
    {
        this.value = value;
        this.clsid_lbl = clsid_lbl;
    }
    /**
     * Returns the stored value, which for every constant here equals the constant's name.
     */
    @Override
    public String toString() {
        return this.value;
    }

    public String getClsid_lbl() {
        return clsid_lbl;
    }
}

/*
 * Defines three force states, each pairing the text that toString returns with a braced tag string
 * read through getClsid_lbl.
 */
package model.state;

public enum ForceStateEnum {
    FORCE_END("FORCE_END", "{CLSID-LBL-FORCE-END}"),
    FORCE_BEGINNING("FORCE_BEGINNING", "{CLSID-LBL-FORCE-BEGINNING}"),
    FORCE_CONFORT("FORCE_CONFORT", "{CLSID-LBL-FORCE-CONFORT}");
    ;

    private final String value;
    private final String clsid_lbl;

    private ForceStateEnum(String value, String clsid_lbl)
    {
        this.value = value;
        this.clsid_lbl = clsid_lbl;
    }
    /**
     * Prints the stored value, so FORCE_CONFORT prints as FORCE_CONFORT, not its tag.
     */
    @Override
    public String toString() {
        return this.value;
    }

    public String getClsid_lbl() {
        return clsid_lbl;
    }
}

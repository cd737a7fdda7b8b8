/*
 * Four states, each pairing the text returned by toString, identical to the constant name, with a
 * braced label key read through getClsid_lbl.
 */
package model.state;

public enum CumulusStateEnum {

    ARRETE("ARRETE", "{CLSID-LBL-ARRETE}"),
    EN_MARCHE( "EN_MARCHE", "{CLSID-LBL-EN-MARCHE}"),
    DELESTE(  "DELESTE", "{CLSID-LBL-DELESTE}"),
    DEROGE("DEROGE", "{CLSID-LBL-DEROGE}");

    private final String value;
    private final String clsid_lbl;

    CumulusStateEnum(String value, String clsid_lbl) {
        this.value = value;
        this.clsid_lbl = clsid_lbl;
    }

    @Override
    public String toString() {
        return value;
    }

    public String getClsid_lbl() {
        return clsid_lbl;
    }
}

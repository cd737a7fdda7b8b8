/*
 * Three CENTRAL_ states, each pairing the text its toString returns, equal to the constant name,
 * with a braced label key returned by getClsid_lbl, which is set once in the constructor.
 */
package model.state;

public enum CentralStatusStateEnum {

    CENTRAL_DESACTIVED("CENTRAL_DESACTIVED", "{CLSID-LBL-CENTRAL-DESACTIVED}"),
    CENTRAL_ACTIVED( "CENTRAL_ACTIVED", "{CLSID-LBL-CENTRAL-ACTIVED}"),
    CENTRAL_MAINTENANCE("CENTRAL_MAINTENANCE", "{CLSID-LBL-CENTRAL-MAINTENANCE}");

    private final String value;
    private final String clsid_lbl;

    CentralStatusStateEnum(String value, String clsid_lbl) {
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

/*
 * Four cell types, each pairing the text its toString returns, equal to the constant name, with a
 * braced label key returned by getClsid_lbl.
 */
package model.state;

public enum CelluleTypeEnum {

    CELLULE_TYPE_AUCUN("CELLULE_TYPE_AUCUN", "{CLSID-LBL-CELLULE-TYPE-AUCUN}"),
    CELLULE_TYPE_SEUIL1("CELLULE_TYPE_SEUIL1", "{CLSID-LBL-CELLULE-TYPE-SEUIL1}"),
    CELLULE_TYPE_SEUIL2("CELLULE_TYPE_SEUIL2", "{CLSID-LBL-CELLULE-TYPE-SEUIL2}"),
    CELLULE_TYPE_SEUILS("CELLULE_TYPE_SEUILS", "{CLSID-LBL-CELLULE-TYPE-SEUILS}");

    private final String value;
    /**
     * Label key paired with each constant; the enum only stores it and hands it back unchanged.
     */
    private final String clsid_lbl;

    CelluleTypeEnum(String value, String clsid_lbl) {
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

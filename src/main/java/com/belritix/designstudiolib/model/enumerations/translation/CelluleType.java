package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum CelluleType.
 */
public enum CelluleType {
    /** aucun. */
    CELLULE_TYPE_AUCUN("{CLSID-LBL-CELLULE-TYPE-AUCUN}"),
    /** seuil 1. */
    CELLULE_TYPE_SEUIL1("{CLSID-LBL-CELLULE-TYPE-SEUIL1}"),
    /** seuil 2. */
    CELLULE_TYPE_SEUIL2("{CLSID-LBL-CELLULE-TYPE-SEUIL2}"),
    /** seuils. */
    CELLULE_TYPE_SEUILS("{CLSID-LBL-CELLULE-TYPE-SEUILS}");


    /**
     * Holds the braced label key itself, not display text. For example, CELLULE_TYPE_SEUIL1
     * returns "{CLSID-LBL-CELLULE-TYPE-SEUIL1}".
     */
    private final String value;

    private CelluleType(final String v) {
        this.value = v;
    }

    /**
     * Gets the CLSID lbl.
     * 
     * @return the CLSID lbl
     */
    public String getCLSIDLBL() {
        return value;
    }
}

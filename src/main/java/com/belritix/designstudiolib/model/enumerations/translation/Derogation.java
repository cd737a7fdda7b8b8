package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum Derogation.
 */
public enum Derogation {
    /** is NON DEROGEE. */
    NON_DEROGEE("{CLSID-LBL-NON-DEROGEE}"),
    /** is DEROGEE SUR SA CONSIGNE D ABSCENCE. */
    DEROGEE_SUR_SA_CONSIGNE_D_ABSCENCE("{CLSID-LBL-DEROGEE-SUR-SA-CONSIGNE-D-ABSCENCE}"),
    /** is DEROGEE SUR SA CONSIGNE DE PRESENCE. */
    DEROGEE_SUR_SA_CONSIGNE_DE_PRESENCE("{CLSID-LBL-DEROGEE-SUR-SA-CONSIGNE-DE-PRESENCE}"),
    /** is DEROGEE SUR SA CONSIGNE DE CONFORT. */
    DEROGEE_SUR_SA_CONSIGNE_DE_CONFORT("{CLSID-LBL-DEROGEE-SUR-SA-CONSIGNE-DE-CONFORT}"),
    /** is DEROGEE SUR CYCLE JOURNALIER 1. */
    DEROGEE_SUR_CYCLE_JOURNALIER_1("{CLSID-LBL-DEROGEE-SUR-CYCLE-JOURNALIER-1}"),
    /** is DEROGEE SUR CYCLE JOURNALIER 2. */
    DEROGEE_SUR_CYCLE_JOURNALIER_2("{CLSID-LBL-DEROGEE-SUR-CYCLE-JOURNALIER-2}"),
    /** is DEROGEE SUR CYCLE JOURNALIER 3. */
    DEROGEE_SUR_CYCLE_JOURNALIER_3("{CLSID-LBL-DEROGEE-SUR-CYCLE-JOURNALIER-3}"),
    /** is DEROGEE SUR CYCLE JOURNALIER 4. */
    DEROGEE_SUR_CYCLE_JOURNALIER_4("{CLSID-LBL-DEROGEE-SUR-CYCLE-JOURNALIER-4}"),
    /** is DEROGEE SUR CYCLE JOURNALIER 5. */
    DEROGEE_SUR_CYCLE_JOURNALIER_5("{CLSID-LBL-DEROGEE-SUR-CYCLE-JOURNALIER-5}"),
    /** is DEROGEE SUR CYCLE JOURNALIER 6. */
    DEROGEE_SUR_CYCLE_JOURNALIER_6("{CLSID-LBL-DEROGEE-SUR-CYCLE-JOURNALIER-6}"),
    /** is DEROGEE SUR CYCLE JOURNALIER 7. */
    DEROGEE_SUR_CYCLE_JOURNALIER_7("{CLSID-LBL-DEROGEE-SUR-CYCLE-JOURNALIER-7}"),
    /** is DEROGEE SUR CYCLE JOURNALIER 8. */
    DEROGEE_SUR_CYCLE_JOURNALIER_8("{CLSID-LBL-DEROGEE-SUR-CYCLE-JOURNALIER-8}");

    /**
     * Each constant owns a distinct key. The key is the constant name with underscores turned into
     * hyphens inside "{CLSID-LBL-...}".
     */
    private final String value;

    private Derogation(final String v) {
        this.value = v;
    }

    /**
     * Gets the CLSID lbl.
     * 
     * @return the CLSID lbl
     */
    public String getCLSIDLBL() {
        // The eight daily-cycle constants differ only by their final digit, 1 to 8.
        // DEROGEE_SUR_CYCLE_JOURNALIER_3 returns "{CLSID-LBL-DEROGEE-SUR-CYCLE-JOURNALIER-3}".
        // Reordering constants changes ordinal() and values() order.
        return value;
    }
}

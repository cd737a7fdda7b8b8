/*
 * Twelve states, each pairing the text returned by toString with a braced label key from
 * getClsid_lbl. For every constant except NON_DEROGEE, that text equals the constant name.
 */
package model.state;

public enum DerogationStateEnum {

    /**
     * toString here returns "FORCE_END" rather than "NON_DEROGEE". Text produced by toString
     * therefore does not map back through valueOf, which throws IllegalArgumentException for
     * "FORCE_END".
     */
    NON_DEROGEE("FORCE_END", "{CLSID-LBL-NON-DEROGEE}"),
    DEROGEE_SUR_SA_CONSIGNE_D_ABSCENCE("DEROGEE_SUR_SA_CONSIGNE_D_ABSCENCE", "{CLSID-LBL-DEROGEE-SUR-SA-CONSIGNE-D-ABSCENCE}"),
    DEROGEE_SUR_SA_CONSIGNE_DE_PRESENCE("DEROGEE_SUR_SA_CONSIGNE_DE_PRESENCE", "{CLSID-LBL-DEROGEE-SUR-SA-CONSIGNE-DE-PRESENCE}"),
    DEROGEE_SUR_SA_CONSIGNE_DE_CONFORT("DEROGEE_SUR_SA_CONSIGNE_DE_CONFORT", "{CLSID-LBL-DEROGEE-SUR-SA-CONSIGNE-DE-CONFORT}"),
    /**
     * The eight DEROGEE_SUR_CYCLE_JOURNALIER_n label keys keep underscores after CLSID-LBL-,
     * unlike the hyphenated keys above. Any lookup on them must use that exact spelling.
     */
    DEROGEE_SUR_CYCLE_JOURNALIER_1("DEROGEE_SUR_CYCLE_JOURNALIER_1", "{CLSID-LBL-DEROGEE_SUR_CYCLE_JOURNALIER_1}"),
    DEROGEE_SUR_CYCLE_JOURNALIER_2("DEROGEE_SUR_CYCLE_JOURNALIER_2", "{CLSID-LBL-DEROGEE_SUR_CYCLE_JOURNALIER_2}"),
    DEROGEE_SUR_CYCLE_JOURNALIER_3("DEROGEE_SUR_CYCLE_JOURNALIER_3", "{CLSID-LBL-DEROGEE_SUR_CYCLE_JOURNALIER_3}"),
    DEROGEE_SUR_CYCLE_JOURNALIER_4("DEROGEE_SUR_CYCLE_JOURNALIER_4", "{CLSID-LBL-DEROGEE_SUR_CYCLE_JOURNALIER_4}"),
    DEROGEE_SUR_CYCLE_JOURNALIER_5("DEROGEE_SUR_CYCLE_JOURNALIER_5", "{CLSID-LBL-DEROGEE_SUR_CYCLE_JOURNALIER_5}"),
    DEROGEE_SUR_CYCLE_JOURNALIER_6("DEROGEE_SUR_CYCLE_JOURNALIER_6", "{CLSID-LBL-DEROGEE_SUR_CYCLE_JOURNALIER_6}"),
    DEROGEE_SUR_CYCLE_JOURNALIER_7("DEROGEE_SUR_CYCLE_JOURNALIER_7", "{CLSID-LBL-DEROGEE_SUR_CYCLE_JOURNALIER_7}"),
    DEROGEE_SUR_CYCLE_JOURNALIER_8("DEROGEE_SUR_CYCLE_JOURNALIER_8", "{CLSID-LBL-DEROGEE_SUR_CYCLE_JOURNALIER_8}");

    private final String value;
    private final String clsid_lbl;

    DerogationStateEnum(String value, String clsid_lbl) {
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

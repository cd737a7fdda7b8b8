/*
 * Three temperature regulation states; each constant stores its own name as its toString text and
 * a braced label key that getClsid_lbl returns.
 */
package model.state;

/**
 * Enumeration des etats de regulation de temperature.
 */
public enum RegulationStateEnum {
	/**
	 * Absence
	 */
	ABSENCE("ABSENCE", "{CLSID-LBL-ABSENCE}"),
	
	/**
	 * Presence
	 */
	PRESENCE("PRESENCE", "{CLSID-LBL-PRESENCE}"),
	
	/**
	 * Confort
	 */
	CONFORT("CONFORT", "{CLSID-LBL-CONFORT}")
	;
	
	private final String value;
    private final String clsid_lbl;

    RegulationStateEnum(String value, String clsid_lbl) {
        this.value = value;
        this.clsid_lbl = clsid_lbl;
    }

    /**
     * The returned text matches name() for every constant, so the two are interchangeable here.
     */
    @Override
    public String toString() {
        return this.value;
    }

	public String getClsid_lbl() {
		return clsid_lbl;
	}
}

package model.state;

/**
 * Enumeration des positions de volet roulant.
 */
public enum PosStateEnum {
	/**
	 * Position haute du volet
	 */
	POSSTATE_HIGH("POSSTATE_HIGH", "{CLSID-LBL-POSSTATE-HIGH}"),
	
	/**
	 * Position intermediaire du volet
	 */
	POSSTATE_INTERMEDIATE("POSSTATE_INTERMEDIATE", "{CLSID-LBL-POSSTATE-INTERMEDIATE}"),
	
	/**
	 * Position basse du volet
	 */
	POSSTATE_LOW("POSSTATE_LOW", "{CLSID-LBL-POSSTATE-LOW}");
	
	private final String value;
    private final String clsid_lbl;

    /**
     * value equals the constant name and is what toString() returns; the braced label key is only
     * reachable through getClsid_lbl(), not through toString().
     */
    PosStateEnum(String value, String clsid_lbl) {
        this.value = value;
        this.clsid_lbl = clsid_lbl;
    }

    @Override
    public String toString() {
        return this.value;
    }

	public String getClsid_lbl() {
		return clsid_lbl;
	}
}

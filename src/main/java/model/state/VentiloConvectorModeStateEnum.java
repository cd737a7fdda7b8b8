/*
 * Four fan-coil unit modes; each constant stores its own name, which toString returns, and a
 * braced label key that getClsid_lbl returns.
 */
package model.state;

/**
 * Enumeration des modes de ventilo-convecteur.
 */
public enum VentiloConvectorModeStateEnum {
	
	/**
	 * Mode Confort
	 */
	MODE_COMFORT("MODE_COMFORT", "{CLSID-LBL-MODE-COMFORT}"),
	
	/**
	 * Mode Attente
	 */
	MODE_WAIT("MODE_WAIT", "{CLSID-LBL-MODE-WAIT}"),
	
	/**
	 * Mode Nuit
	 */
	MODE_NIGHT("MODE_NIGHT", "{CLSID-LBL-MODE-NIGHT}"),
	
	/**
	 * Mode Hors-gel
	 */
	MODE_COLDPROTECTION("MODE_COLDPROTECTION", "{CLSID-LBL-MODE-COLDPROTECTION}")
	;
	
	private final String value;
    /**
     * Label key kept apart from the plain value so display text can be looked up separately from
     * the name.
     */
    private final String clsid_lbl;

    VentiloConvectorModeStateEnum(String value, String clsid_lbl) {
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

/*
 * Two heater kinds, each holding its own name as its toString text and a braced label key returned
 * by getClsid_lbl.
 */
package model.state;

public enum HeatTypeEnum {
	
	/**
	 * Type : Chauffe-eau
	 */
	HEAT_WATER("HEAT_WATER", "{CLSID-LBL-HEAT-WATER}"),
	/**
	 * Type : Electrique
	 */
	HEAT_ELECTRIC("HEAT_ELECTRIC", "{CLSID-LBL-HEAT-ELECTRIC}")
	;
	
	private final String value;
    private final String clsid_lbl;

    HeatTypeEnum(String value, String clsid_lbl) {
        this.value = value;
        this.clsid_lbl = clsid_lbl;
    }

    /**
     * Returns the stored text, which is identical to name() for both constants.
     */
    @Override
    public String toString() {
        return this.value;
    }

	public String getClsid_lbl() {
		return clsid_lbl;
	}
}

/*
 * Two ventilo convector types, heat and cooler, each holding a string value returned by toString
 * and a separate label key returned by getClsid_lbl.
 */
package model.state;

/*
 Définition des différents type de ventilo convecteur
 */
public enum VentiloConvectorTypeEnum {

	// TYPE_HEAT
	TYPE_HEAT("TYPE_HEAT","{CLSID-LBL-TYPE-HEAT}"),
	// TYPE_COOLER
	TYPE_COOLER("TYPE_COOLER","{CLSID-LBL-TYPE-COOLER}");

	private final String value;
	private final String clsid_lbl;

	VentiloConvectorTypeEnum(String v, String p) {
		value = v;
		clsid_lbl = p;
	}

	@Override
	public String toString() {
		return this.value;
	}

	public String getClsid_lbl() {
		return clsid_lbl;
	}
}

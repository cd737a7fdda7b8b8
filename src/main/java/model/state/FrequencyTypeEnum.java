/*
 * Enumerates five frequency types, including an explicit invalid entry, each holding a printable
 * value and a braced tag string set once by the private constructor.
 */
package model.state;

public enum FrequencyTypeEnum {

    FREQUENCY_TYPE_INVALID("FREQUENCY_TYPE_INVALID", "{CLSID-LBL-FREQUENCY-TYPE-INVALID}"),
    FREQUENCY_TYPE_AM("FREQUENCY_TYPE_AM", "{CLSID-LBL-FREQUENCY-TYPE-AM}"),
    FREQUENCY_TYPE_FM("FREQUENCY_TYPE_FM", "{CLSID-LBL-FREQUENCY-TYPE-FM}"),
    FREQUENCY_TYPE_WX("FREQUENCY_TYPE_WX", "{CLSID-LBL-FREQUENCY-TYPE-WX}"),
    FREQUENCY_TYPE_AUX("FREQUENCY_TYPE_AUX", "{CLSID-LBL-FREQUENCY-TYPE-AUX}");

    private final String value;
    private final String clsid_lbl;

    private FrequencyTypeEnum(String value, String clsid_lbl)
    {
        this.value = value;
        this.clsid_lbl = clsid_lbl;
    }
    /**
     * Returns the value string, which matches the constant name, so FREQUENCY_TYPE_AM.toString()
     * gives FREQUENCY_TYPE_AM.
     */
    @Override
    public String toString() {
        return this.value;
    }

    public String getClsid_lbl() {
        return clsid_lbl;
    }
}

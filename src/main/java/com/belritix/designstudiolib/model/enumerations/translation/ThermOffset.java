package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum ThermOffset.
 */
public enum ThermOffset {
        
        /** is termoffset zero. */
        TERMOFFSET_ZERO ("{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-ZERO}"),
        /** is termoffset 1. */
        TERMOFFSET_1 ("{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-1}"),
        /** is termoffset 2. */
        TERMOFFSET_2 ("{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-2}"),
        /** is termoffset 3. */
        TERMOFFSET_3 ("{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-3}"),
        /** is termoffset off. */
        TERMOFFSET_OFF ("{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-OFF}"),
        /** is termoffset protect. */
        TERMOFFSET_PROTECT ("{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-PROTECT}"),
        /** is termoffset -1. */
        TERMOFFSET_N1 ("{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-N1}"),
        /** is termoffset -2. */
        TERMOFFSET_N2 ("{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-N2}"),
        /** is termoffset -3. */
        TERMOFFSET_N3 ("{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-N3}");
        
        /**
         * Keys add a TEMPCTRLUNIT segment. For example, TERMOFFSET_2 returns
         * "{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-2}".
         */
        private final String value;
        
        private ThermOffset(final String v) {
            this.value = v;
        }

        /**
         * Gets the CLSID lbl.
         * 
         * @return the CLSID lbl
         */
        public String getCLSIDLBL() {
            // Negative steps spell the sign as N, so TERMOFFSET_N3 returns
            // "{CLSID-LBL-TEMPCTRLUNIT-TERMOFFSET-N3}". Declaration order is not numeric: ZERO, 1,
            // 2, 3, OFF, PROTECT, then N1 to N3.
            return value;
        }
        
    
}

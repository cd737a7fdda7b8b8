package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum ThermFunction.
 */
public enum ThermFunction {
        
        /** is termfunc off. */
        TERMFUNC_OFF ("{CLSID-LBL-TEMPCTRLUNIT-TERMFUNC-OFF}"),
        /** is termfunc manual. */
        TERMFUNC_MANUAL ("{CLSID-LBL-TEMPCTRLUNIT-TERMFUNC-MANUAL}"),
        /** is termfunc antifreeze. */
        TERMFUNC_ANTIFREEZE ("{CLSID-LBL-TEMPCTRLUNIT-TERMFUNC-ANTIFREEZE}"),
        /** is termfunc thermprotect. */
        TERMFUNC_THERMPROTECT ("{CLSID-LBL-TEMPCTRLUNIT-TERMFUNC-THERMPROTECT}"),
        /** is termfunc auto. */
        TERMFUNC_AUTO ("{CLSID-LBL-TEMPCTRLUNIT-TERMFUNC-AUTO}"),
        /** is termfunc ambiance. */
        TERMFUNC_AMBIANCE ("{CLSID-LBL-TEMPCTRLUNIT-TERMFUNC-AMBIANCE}");
        
        /**
         * Keys add a TEMPCTRLUNIT segment not found in the constant name, so name() alone cannot
         * rebuild the key. For example, TERMFUNC_AUTO maps to
         * "{CLSID-LBL-TEMPCTRLUNIT-TERMFUNC-AUTO}".
         */
        private final String value;
        
        private ThermFunction(final String v) {
            this.value = v;
        }

        /**
         * Gets the CLSID lbl.
         * 
         * @return the CLSID lbl
         */
        public String getCLSIDLBL() {
            // Returns the stored key unchanged, and it is never null.
            return value;
        }
        
    
}

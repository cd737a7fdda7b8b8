package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum HeatType.
 */
public enum HeatType {
        
        /** is water. */
        HEAT_WATER ("{CLSID-LBL-HEAT-WATER}"),
        /** is electric. */
        HEAT_ELECTRIC ("{CLSID-LBL-HEAT-ELECTRIC}");
        
        /**
         * There are two constants only. HEAT_ELECTRIC returns "{CLSID-LBL-HEAT-ELECTRIC}", its
         * name with underscores as hyphens.
         */
        private final String value;
        
        private HeatType(final String v) {
            this.value = v;
        }

        /**
         * Gets the CLSID lbl.
         * 
         * @return the CLSID lbl
         */
        public String getCLSIDLBL() {
            return value;
        }
}

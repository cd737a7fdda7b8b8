/*
 * Plain mutable holder for eight strings and one boolean tied to a device action, with no
 * validation and no logic between the fields.
 */
package com.belritix.designstudiolib.model.demo;

public class LDDeviceActionFeed {

    private String deviceKey;
    private String siteKey;
    private String stateClsid;
    private String actionCLSID;
    private String propCLSID;
    private boolean isval;
    private String param;
    private String prop_numr;
    private String valeur;

    public String getValeur() {
        return valeur;
    }

    public void setValeur(String valeur) {
        this.valeur = valeur;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    public String getStateClsid() {
        return stateClsid;
    }

    public void setStateClsid(String stateClsid) {
        this.stateClsid = stateClsid;
    }

    /**
     * The bean property is named Action_clsid, not actionCLSID, so code that maps by accessor
     * names sees that spelling.
     */
    public String getAction_clsid() {
        return actionCLSID;
    }

    public void setAction_clsid(String actionCLSID) {
        this.actionCLSID = actionCLSID;
    }

    public String getPropCLSID() {
        return propCLSID;
    }

    public void setPropCLSID(String propCLSID) {
        this.propCLSID = propCLSID;
    }

    /**
     * Follows the boolean "is" prefix, so the property name is Isval.
     */
    public boolean isIsval() {
        return isval;
    }

    public void setIsval(boolean isval) {
        this.isval = isval;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getProp_numr() {
        return prop_numr;
    }

    public void setProp_numr(String prop_numr) {
        this.prop_numr = prop_numr;
    }
}

package com.telletor.itydom.application.crypto;

/**
 * Gives the key with which the Tycam web app is opened. The key is not part of the sources: it
 * is the value of the system property "tycam.connexion.key", empty when none is set.
 */
public class TycamConnexionCipher {

    public static final String KEY_PROPERTY = "tycam.connexion.key";

    /**
     * Read on every call, so a property set later is picked up.
     */
    public String combineKey() {
        return System.getProperty(KEY_PROPERTY, "");
    }
}

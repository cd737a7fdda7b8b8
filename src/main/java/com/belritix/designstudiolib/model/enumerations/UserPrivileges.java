package com.belritix.designstudiolib.model.enumerations;

/**
 * An enumeration representing different category levels of privilege.
 */
public enum UserPrivileges {
    /**
     * Declared from SYSTEM to USER, and ordinal() and compareTo follow this order.
     */
    SYSTEM,
    ADMIN,
    USER
}

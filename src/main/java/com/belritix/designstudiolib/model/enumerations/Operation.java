/*
 * The constants are lowercase, so valueOf and name() use these exact lowercase spellings.
 */
package com.belritix.designstudiolib.model.enumerations;

public enum Operation {
    and, or, xor, eqv, nand, nor, direct, same, min, max, sum, avg
}

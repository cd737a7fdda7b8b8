/*
 * Sort specification whose direction is fixed by the static factories at construction, while the
 * column and the null placement stay settable afterwards. The two null flags are kept mutually
 * exclusive by their setters, though both may be false, which is the starting state of every
 * instance.
 */
package com.belritix.dao;

import java.io.Serializable;

public class OrderBy implements Serializable {
    private static final long serialVersionUID = -1607953339011853632L;
    private boolean ascending;
    private String column;
    private boolean nullBefore;
    private boolean nullAfter;

    private OrderBy(boolean ascending, String column) {
        this.ascending = ascending;
        this.column = column;
    }

    private OrderBy(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * The copy carries over only direction and column; its nullBefore and nullAfter start false
     * whatever the source had.
     */
    public static OrderBy copy(OrderBy aOrderBy) {
        return new OrderBy(aOrderBy.isAscending(), aOrderBy.getColumn());
    }

    public static OrderBy asc(String aColumn) {
        return new OrderBy(true, aColumn);
    }

    public static OrderBy desc(String aColumn) {
        return new OrderBy(false, aColumn);
    }

    /**
     * The column-less forms leave column null until setColumn is called.
     */
    public static OrderBy asc() {
        return new OrderBy(true);
    }

    public static OrderBy desc() {
        return new OrderBy(false);
    }

    public boolean isAscending() {
        return ascending;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String aColumn) {
        column = aColumn;
    }

    public boolean isNullBefore() {
        return nullBefore;
    }

    /**
     * Setting true clears nullAfter, but setting false leaves nullAfter alone: setNullAfter(true)
     * followed by setNullBefore(false) still ends with nulls after.
     */
    public void setNullBefore(boolean aNullFirst) {
        nullBefore = aNullFirst;
        if (nullBefore) {
            nullAfter = false;
        }
    }

    public boolean isNullAfter() {
        return nullAfter;
    }

    public void setNullAfter(boolean aNullLast) {
        nullAfter = aNullLast;
        if (nullAfter) {
            nullBefore = false;
        }
    }
}

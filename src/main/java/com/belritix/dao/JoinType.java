/*
 * Join kinds that a QueryBuilder join can name, with NONE as a further option.
 */
package com.belritix.dao;

public enum JoinType {
    FULL_JOIN, INNER_JOIN, LEFT_OUTER_JOIN, RIGHT_OUTER_JOIN, NONE
}

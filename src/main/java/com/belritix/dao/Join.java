package com.belritix.dao;

/**
 * One join of a query, as QueryBuilder.join(Join) takes it.
 */
public class Join {
}

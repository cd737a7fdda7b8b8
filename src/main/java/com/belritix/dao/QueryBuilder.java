/*
 * Fluent query contract: configuration calls for joins, search text, ordering, paging and id
 * selection return the builder for chaining, and terminal calls run it as a list, a unique result,
 * an existence check or a row count.
 */
package com.belritix.dao;

import java.util.List;

public interface QueryBuilder<T extends DaoEntity> {
    QueryBuilder<T> selectId();

    Object uniqueObjectResult();

    <U> U uniqueResult(Class<U> aClass);

    T uniqueResult();

    List<T> list();

    boolean hasResult();

    long rowCount();

    QueryBuilder<T> search(String aString);

    QueryBuilder<T> join(String aPath, String aAlias, JoinType aJoinType);

    QueryBuilder<T> join(Join aJoin);

    QueryBuilder<T> addOrderBy(OrderBy aOrderBy);

    QueryBuilder<T> setFirstResult(int aFirstResult);

    QueryBuilder<T> setMaxResults(int aMaxResults);
}

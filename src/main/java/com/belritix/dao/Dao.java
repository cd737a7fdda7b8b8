/*
 * Generic persistence contract for one entity type: store, remove, reload, fetch by identifier,
 * and start typed queries.
 */
package com.belritix.dao;

import java.io.Serializable;

public interface Dao<T extends DaoEntity> {
    void save(T aObject);

    void saveOrUpdate(T aObject);

    void delete(T aObject);

    T load(Serializable aId);

    void refresh(T aObject);

    T get(Serializable aId);

    QueryBuilder<T> newQuery();
}

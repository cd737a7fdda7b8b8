/*
 * Hands out a DAO per entity class and exposes begin and end calls for connections plus begin,
 * commit and rollback calls for transactions.
 */
package com.belritix.dao;

public interface DaoFactory {
    void beginConnection();

    void endConnection();

    void beginTransaction();

    void commitTransaction();

    void rollbackTransaction();

    <T extends DaoEntity> Dao<T> getDao(Class<T> aClass);
}

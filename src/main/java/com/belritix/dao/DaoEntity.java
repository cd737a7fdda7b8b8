package com.belritix.dao;

import java.io.Serializable;

/**
 * An entity that a Dao stores and loads; its id is the Serializable that Dao.load and Dao.get take.
 */
public interface DaoEntity extends Serializable {
}

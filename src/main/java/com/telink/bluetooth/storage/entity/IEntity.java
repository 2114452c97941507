package com.telink.bluetooth.storage.entity;

import java.io.Serializable;

/**
 * Persistence operations an entity runs on itself. Since entities are Serializable, their database
 * links must be transient and rebound.
 */
public interface IEntity extends Serializable {
    /**
     * save the current instance to database
     */
    void save();

    /**
     * insert or replace the entity into database
     */
    void saveOrUpdate();

    /**
     * delete the current instance from database
     */
    void delete();

    /**
     * update the current instance to database
     */
    void update();

    /**
     * refresh the current instance from database
     */
    void refresh();
}

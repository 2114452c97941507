/*
 * Stores a record tied to a mesh by meshId that holds nullable am, pm and day values plus creation
 * and change timestamps. Each CRUD method first binds a session through __setDaoSession, using
 * DaoManager's default session when none was passed in. It then hands the entity to the
 * follow-the-sun DAO. When no session is available, every one of these methods throws DaoException
 * instead of touching the database.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.FollowTheSunDao;

import de.greenrobot.dao.DaoException;

public class FollowTheSun implements IEntity {

    /**
     * Obtained from the bound session by __setDaoSession. It is transient, so it is null again
     * after deserialization until the next CRUD call.
     */
    protected transient FollowTheSunDao mDao;
    /**
     * Primary key, id
     */
    protected String id;

    /**
     * Mesh.id
     */
    protected String meshId;

    /**
     * Morning time
     */
    protected Integer am;

    /**
     * Afternoon time
     */
    protected Integer pm;

    /**
     * Boxed like am and pm, so it may be null when it was never set.
     */
    protected Integer day;

    /**
     * Creation timestamp.
     */
    protected long createDate;
    /**
     * Operation timestamp.
     */
    protected long modifyDate;

    /**
     * Not serialized. A deserialized object is bound again, to the default session, by its next
     * CRUD call.
     */
    protected transient DaoSession daoSession;

    public FollowTheSun() {
    }

    public FollowTheSun(String id) {
        this.id = id;
    }

    /**
     * Any of am, pm and day may be passed as null. The session is bound later by a CRUD call.
     */
    public FollowTheSun(String id, String meshId, Integer am, Integer pm, Integer day, long createDate, long modifyDate) {
        this.id = id;
        this.meshId = meshId;
        this.am = am;
        this.pm = pm;
        this.day = day;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }

    /**
     * Primary key, id
     */
    public String getId() {
        return id;
    }

    /**
     * Primary key, id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Mesh.id
     */
    public String getMeshId() {
        return meshId;
    }

    /**
     * Mesh.id
     */
    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    /**
     * Morning time
     */
    public Integer getAm() {
        return am;
    }

    /**
     * Morning time
     */
    public void setAm(Integer am) {
        this.am = am;
    }

    /**
     * Afternoon time
     */
    public Integer getPm() {
        return pm;
    }

    /**
     * Afternoon time
     */
    public void setPm(Integer pm) {
        this.pm = pm;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    /**
     * Creation timestamp.
     */
    public long getCreateDate() {
        return createDate;
    }

    /**
     * Creation timestamp.
     */
    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * Operation timestamp.
     */
    public long getModifyDate() {
        return modifyDate;
    }

    /**
     * Operation timestamp.
     */
    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * set the dao session
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Runs the binding only while no session is set, so the first session bound stays for the
        // object's lifetime.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    // The CRUD methods pass the current field, which is null for an unbound
                    // object, so they end up here with the default session.
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // Left null when the default session is also null. The checks that follow in each
                // CRUD method then throw.
                mDao = this.daoSession != null ? this.daoSession.getFollowTheSunDao() : null;
            }
        }
    }

    /**
     * save the entity
     */
    @Override
    public void save() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Adds a new row. A row with the same id should be written with saveOrUpdate or update
        // instead.
        this.mDao.insert(this);
    }

    /**
     * save the entity or update if need
     */
    @Override
    public void saveOrUpdate() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes over an existing row with the same id, or inserts one when none exists.
        mDao.insertOrReplace(this);
    }

    /**
     * remove the entity
     */
    @Override
    public void delete() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes the stored row. The fields of this object remain readable afterwards.
        mDao.delete(this);
    }

    /**
     * update the entity
     */
    @Override
    public void update() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values to the row that has this id.
        mDao.update(this);
    }

    @Override
    public void refresh() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Replaces the in-memory values with the stored ones, so unsaved edits are lost.
        mDao.refresh(this);
    }

}

/*
 * Persists a standalone key/value setting that has no link to a mesh or scene, through greenDAO.
 * Each persistence method first calls __setDaoSession with its own session field, which binds the
 * default session from DaoManager the first time and keeps it from then on. It then forwards the
 * entity to the profile DAO. If no session and therefore no DAO can be found, the method throws
 * DaoException and nothing is written.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.ProfileDao;

import de.greenrobot.dao.DaoException;

public class Profile implements IEntity {
    protected String id;

    protected String itemKey;

    protected String itemValue;

    protected long createDate;

    protected long modifyDate;

    @Override
    public void save() {
        // Passing the field to itself means this binds only while the field is null, and then
        // always to the default session.
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Inserts a new row; saveOrUpdate is the variant for an id that may already be stored.
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate() {
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.insertOrReplace(this);
    }

    @Override
    public void delete() {
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes the stored row for this entity; the object keeps its field values and can be
        // saved again.
        mDao.delete(this);
    }

    @Override
    public void update() {
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.update(this);
    }

    @Override
    public void refresh() {
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the stored row, replacing unsaved edits.
        mDao.refresh(this);
    }

    public Profile() {
    }

    public Profile(String id) {
        this.id = id;
    }

    public Profile(String id, String itemKey, String itemValue, long createDate, long modifyDate) {
        this.id = id;
        this.itemKey = itemKey;
        this.itemValue = itemValue;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * Transient, so Java serialization drops them and a restored copy rebinds on its next
     * persistence call.
     */
    protected transient DaoSession daoSession;
    protected transient ProfileDao mDao;

    public void __setDaoSession(DaoSession daoSession) {
        // The unlocked check makes the common bound case cheap; the argument is ignored once a
        // session exists.
        if (null == this.daoSession) {
            synchronized (this) {
                if (null != daoSession) {
                    this.daoSession = daoSession;
                } else {
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // Left null when the default session is unavailable, so the calling method throws
                // and a later call can retry the binding.
                mDao = (null != this.daoSession ? this.daoSession.getProfileDao() : null);
            }
        }
    }
}

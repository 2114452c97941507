/*
 * Persists one key/value item that belongs to a mesh through meshId, the column that Mesh.getTerms
 * queries on. Each persistence method binds a session on first use through __setDaoSession, which
 * falls back to the default session from DaoManager when none is set. It then hands the entity to
 * the term DAO, or throws DaoException if no DAO could be obtained. No relation is resolved here;
 * meshId is only a plain string.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.MeshTermDao;

import de.greenrobot.dao.DaoException;

public class MeshTerm implements IEntity{
    protected String id;

    /**
     * Matches Mesh.id; after this value changes, a mesh whose term list is already cached shows
     * the move only after its resetTerms and a fresh getTerms.
     */
    protected String meshId;

    protected String itemKey;

    protected String itemValue;

    protected long createDate;

    protected long modifyDate;

    @Override
    public void save(){
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Adds a new row; use saveOrUpdate when a row with this id may already exist.
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate(){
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
        mDao.refresh(this);
    }
    
    public MeshTerm() {
    }

    public MeshTerm(String id) {
        this.id = id;
    }

    public MeshTerm(String id, String meshId, String itemKey, String itemValue, long createDate, long modifyDate) {
        this.id = id;
        this.meshId = meshId;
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

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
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
     * Transient, so neither field survives Java serialization; the next persistence call binds
     * again.
     */
    protected transient DaoSession daoSession; 
    protected transient MeshTermDao mDao;

    public void __setDaoSession(DaoSession daoSession) {
        // Binding happens once; a session passed after the first successful bind is ignored.
        if (null == this.daoSession) {
            synchronized (this) {
                if (null != daoSession) {
                    this.daoSession = daoSession;
                } else {
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // Stays null when no default session exists, which makes the calling method throw
                // and leaves the session null so the next call retries.
                mDao = (null != this.daoSession ? this.daoSession.getMeshTermDao() : null);
            }
        }
    }
}

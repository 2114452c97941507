/*
 * Persists a product record holding a uuid and a description through greenDAO. Each persistence
 * method calls __setDaoSession with its own session field, so the first call binds the default
 * session from DaoManager and later calls keep it. The method then forwards the entity to the
 * product DAO, or throws DaoException when no DAO could be obtained. The class has no relations to
 * other entities.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.ProductDao;

import de.greenrobot.dao.DaoException;

public class Product implements IEntity {
    protected String id;

    protected String uuid;

    protected String desc;

    protected long createDate;

    protected long modifyDate;

    @Override
    public void save() {
        // The session field is passed to itself, so this only does anything while the entity is
        // unbound, and in that case it uses the default session.
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate() {
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Replaces a stored row with the same key, where insert in save would fail on the
        // duplicate.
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
        // Overwrites the in-memory fields with the stored row, dropping any changes not yet
        // written.
        mDao.refresh(this);
    }

    public Product() {
    }

    public Product(String id) {
        this.id = id;
    }

    public Product(String id, String uuid, String desc, long createDate, long modifyDate) {
        this.id = id;
        this.uuid = uuid;
        this.desc = desc;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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
     * Transient, so these are skipped by Java serialization and a deserialized copy binds again on
     * first use.
     */
    protected transient DaoSession daoSession;
    protected transient ProductDao mDao;

    public void __setDaoSession(DaoSession daoSession) {
        // Checked without the lock; once set, the session is never replaced, even by a different
        // non-null argument.
        if (null == this.daoSession) {
            synchronized (this) {
                if (null != daoSession) {
                    this.daoSession = daoSession;
                } else {
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // A null DAO here means no default session was found; callers then throw, and the
                // next call retries the binding.
                mDao = (null != this.daoSession ? this.daoSession.getProductDao() : null);
            }
        }
    }
}

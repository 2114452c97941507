/*
 * Persists one key/value item that ties a scene to a device through the plain string ids sceneId
 * and deviceId. Nothing here loads the scene or device; callers join on those ids themselves. Each
 * persistence method calls __setDaoSession with its own session field, so the first call binds the
 * default session from DaoManager and later calls reuse it. It then hands the entity to the
 * scene-term DAO, or throws DaoException when no DAO is available.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.SceneTermDao;

import de.greenrobot.dao.DaoException;

public class SceneTerm implements IEntity{
    protected String id;

    /**
     * Plain reference to a scene id; this class never checks that the scene exists.
     */
    protected String sceneId;

    /**
     * Plain reference to a device id, stored as given and never resolved here.
     */
    protected String deviceId;

    protected String itemKey;

    protected String itemValue;

    protected long createDate;

    protected long modifyDate;

    @Override
    public void save(){
        // A no-op once bound; while unbound it binds the default session, because the argument is
        // the still-null field.
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate(){
        __setDaoSession(daoSession);
        if (null == mDao) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Replaces any stored row with the same id, where insert in save would fail on the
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
        // Reloads the fields from the stored row, so edits not yet saved are lost.
        mDao.refresh(this);
    }
    
    public SceneTerm() {
    }

    public SceneTerm(String id) {
        this.id = id;
    }

    public SceneTerm(String id, String sceneId, String deviceId, String itemKey, String itemValue, long createDate, long modifyDate) {
        this.id = id;
        this.sceneId = sceneId;
        this.deviceId = deviceId;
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

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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
     * Transient, so Java serialization leaves these null and a restored object rebinds on its next
     * persistence call.
     */
    protected transient DaoSession daoSession; 
    protected transient SceneTermDao mDao;

    public void __setDaoSession(DaoSession daoSession) {
        // Checked without the lock; a session that is already set is kept, and any later argument
        // is ignored.
        if (null == this.daoSession) {
            synchronized (this) {
                if (null != daoSession) {
                    this.daoSession = daoSession;
                } else {
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // Null when no default session could be found; the calling method then throws, and
                // the still-null session lets a later call try again.
                mDao = (null != this.daoSession ? this.daoSession.getSceneTermDao() : null);
            }
        }
    }
}

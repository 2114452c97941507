/*
 * Stores one key/value item that belongs to a device through deviceId, which is the column
 * Device.getTerms queries by. Each CRUD method binds a session through __setDaoSession, using
 * DaoManager's default session when none was given. It then passes this object to the device-term
 * DAO, and throws DaoException when no session can be found.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.DeviceTermDao;

import de.greenrobot.dao.DaoException;

public class DeviceTerm implements IEntity {

    /**
     * Set by __setDaoSession. It is transient, so it is null after deserialization until a CRUD
     * call binds a session again.
     */
    protected transient DeviceTermDao mDao;
    /**
     * unique id
     */
    protected String id;

    /**
     * device id
     */
    protected String deviceId;

    /**
     * key
     */
    protected String itemKey;

    /**
     * value
     */
    protected String itemValue;

    /**
     * Creation timestamp.
     */
    protected long createDate;
    /**
     * Operation timestamp.
     */
    protected long modifyDate;

    /**
     * Not serialized. A deserialized term re-binds, to the default session, on its next CRUD call.
     */
    protected transient DaoSession daoSession;

    public DeviceTerm() {
    }

    public DeviceTerm(String id) {
        this.id = id;
    }

    /**
     * Sets only the stored columns. The session is bound lazily by the first CRUD call.
     */
    public DeviceTerm(String id, String deviceId, String itemKey, String itemValue, long createDate, long modifyDate) {
        this.id = id;
        this.deviceId = deviceId;
        this.itemKey = itemKey;
        this.itemValue = itemValue;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }

    /**
     * unique id
     */
    public String getId() {
        return id;
    }

    /**
     * unique id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * device id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * key
     */
    public String getItemKey() {
        return itemKey;
    }

    /**
     * key
     */
    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    /**
     * value
     */
    public String getItemValue() {
        return itemValue;
    }

    /**
     * value
     */
    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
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
        // Only the first binding takes effect. A session argument passed later is ignored.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    // The CRUD methods pass the still-null field, so an unbound term lands here
                    // and uses the default session.
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // A null default session leaves mDao null, which the CRUD methods report as a
                // detached entity.
                mDao = this.daoSession != null ? this.daoSession.getDeviceTermDao() : null;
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
        // Adds a new row. Device.getTerms caches its list, so a device that has already loaded its
        // terms sees this one only after resetTerms.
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
        // Writes over a stored row with the same id instead of adding a second row.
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
        // As with insert, a device's cached term list still holds the deleted item until
        // resetTerms is called on that device.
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
        mDao.update(this);
    }

    @Override
    public void refresh() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's fields with the stored values and discards unsaved edits.
        mDao.refresh(this);
    }

}

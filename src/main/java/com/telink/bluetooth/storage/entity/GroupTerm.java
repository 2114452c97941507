/*
 * Stores one key/value item that belongs to a group through groupId, the column Group.getTerms
 * looks terms up by. Before each CRUD call, __setDaoSession binds a session, taking DaoManager's
 * default session when none was passed. The call is then delegated to the group-term DAO, or
 * DaoException is thrown if no session exists.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.GroupTermDao;

import de.greenrobot.dao.DaoException;

public class GroupTerm implements IEntity {

    /**
     * Set by __setDaoSession. It is transient, so it becomes null after deserialization until a
     * CRUD call binds again.
     */
    protected transient GroupTermDao mDao;
    /**
     * unique id
     */
    protected String id;

    /**
     * group id
     */
    protected String groupId;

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
     * Not serialized. A deserialized term is re-bound to the default session on its next CRUD
     * call.
     */
    protected transient DaoSession daoSession;

    public GroupTerm() {
    }

    public GroupTerm(String id) {
        this.id = id;
    }

    /**
     * Sets only the stored columns. The session is bound lazily on the first CRUD call.
     */
    public GroupTerm(String id, String groupId, String itemKey, String itemValue, long createDate, long modifyDate) {
        this.id = id;
        this.groupId = groupId;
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
     * group id
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * group id
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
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
        // Binding happens once. When a session is already held, the argument is ignored.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    // The CRUD methods pass the null field of an unbound term, so this branch
                    // supplies the default session.
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // mDao remains null if no default session exists, and each CRUD method then throws
                // DaoException.
                mDao = this.daoSession != null ? this.daoSession.getGroupTermDao() : null;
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
        // Adds a new row. A group that has already loaded its terms keeps its cached list and sees
        // this item only after resetTerms.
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
        // Replaces a stored row with the same id instead of inserting a duplicate.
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
        // A group's cached term list still holds the removed item until resetTerms is called on
        // that group.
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
        // Copies the stored values over this object's fields, losing unsaved edits.
        mDao.refresh(this);
    }

}

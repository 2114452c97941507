/*
 * Persists a mesh record and lazily loads the terms, groups, devices and scenes that point at it,
 * using greenDAO. Each write or refresh method first binds a session through __setDaoSession. It
 * then forwards the entity to the mesh DAO, and throws DaoException if no DAO could be obtained.
 * Each of the four relation getters queries by this mesh's id once and caches the list, and the
 * matching reset method clears that cache. The relation getters only check the session field, so
 * one of the persistence methods or __setDaoSession must run first on an entity whose session is
 * still unset.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.DeviceEntityDao;
import com.tuya.smart.common.GroupDao;
import com.tuya.smart.common.MeshDao;
import com.tuya.smart.common.MeshTermDao;
import com.tuya.smart.common.SceneDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Mesh implements IEntity{
    protected String id;

    protected String displayName;

    protected String meshName;

    protected String password;

    protected byte[] ltk;

    protected long createData;

    protected long modifyDate;

    @Override
    public void save(){
        // Because the field itself is passed, this call only acts while the field is null, and in
        // that case it falls back to the default session; once bound, the entity keeps that
        // session for every later call.
        __setDaoSession(daoSession);
        // A null DAO means no default session was available; the session field then stays null
        // too, so the next call tries the binding again.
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
        // Unlike insert in save, insertOrReplace overwrites an existing row with the same key
        // instead of failing on the duplicate.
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
        // Reloads this entity's fields from its stored row, discarding any unsaved changes made
        // through the setters.
        mDao.refresh(this);
    }
    
    public Mesh() {
    }

    public Mesh(String id) {
        this.id = id;
    }

    public Mesh(String id, String displayName, String meshName, String password, byte[] ltk, long createData, long modifyDate) {
        this.id = id;
        this.displayName = displayName;
        this.meshName = meshName;
        this.password = password;
        this.ltk = ltk;
        this.createData = createData;
        this.modifyDate = modifyDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte[] getLtk() {
        return ltk;
    }

    /**
     * Stores the caller's array reference, not a copy, so later changes to that array show up in
     * this entity.
     */
    public void setLtk(byte[] ltk) {
        this.ltk = ltk;
    }

    public long getCreateData() {
        return createData;
    }

    public void setCreateData(long createData) {
        this.createData = createData;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<MeshTerm> getTerms() {
        if (terms == null) {
            // Unlike the persistence methods, this does not fall back to the default session, so
            // it throws on an entity that has never been bound.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MeshTermDao targetDao = daoSession.getMeshTermDao();
            // The query runs outside the lock, and only the first result stored is kept; if two
            // threads race, the losing thread's list is dropped and both callers get the same
            // list.
            List<MeshTerm> termsNew = targetDao.findByMeshId(id);
            synchronized (this) {
                if(terms == null) {
                    terms = termsNew;
                }
            }
        }
        // The cached list is returned as is; rows added or removed later are not seen until
        // resetTerms clears the cache.
        return terms;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTerms() {
        // Touches no database; the next getTerms call runs a new query by this mesh's id.
        terms = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Group> getGroups() {
        if (groups == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupDao targetDao = daoSession.getGroupDao();
            List<Group> groupsNew = targetDao.findByMeshId(id);
            synchronized (this) {
                if(groups == null) {
                    groups = groupsNew;
                }
            }
        }
        return groups;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGroups() {
        groups = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Device> getDevices() {
        if (devices == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DeviceEntityDao targetDao = daoSession.getDeviceDao();
            List<Device> devicesNew = targetDao.findByMeshId(id);
            synchronized (this) {
                if(devices == null) {
                    devices = devicesNew;
                }
            }
        }
        return devices;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDevices() {
        devices = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Scene> getScenes() {
        if (scenes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SceneDao targetDao = daoSession.getSceneDao();
            List<Scene> scenesNew = targetDao.findByMeshId(id);
            synchronized (this) {
                if(scenes == null) {
                    scenes = scenesNew;
                }
            }
        }
        return scenes;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetScenes() {
        scenes = null;
    }
    
    /**
     * Transient fields are skipped by Java serialization, so a deserialized copy starts unbound
     * and binds again on its next persistence call.
     */
    protected transient DaoSession daoSession; 
    protected transient MeshDao mDao;
    /**
     * Null means not loaded yet or reset; each getter fills only its own list.
     */
    protected List<MeshTerm> terms;
    protected List<Group> groups;
    protected List<Device> devices;
    protected List<Scene> scenes;

    public void __setDaoSession(DaoSession daoSession) {
        // This check is made without the lock; once a session is set, later calls return at once
        // and ignore their argument even if it is a different session.
        if (null == this.daoSession) {
            synchronized (this) {
                if (null != daoSession) {
                    this.daoSession = daoSession;
                } else {
                    // Every persistence method in this class reaches this branch on first use,
                    // because it passes the still-null field.
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // Derived inside the same lock as the session, so the session and DAO are set
                // together and mDao is null exactly when no session could be found.
                mDao = (null != this.daoSession ? this.daoSession.getMeshDao() : null);
            }
        }
    }
}

/*
 * Stores a group record in a mesh through a greenDAO session and loads its owning mesh and its
 * key/value terms on demand. The CRUD methods bind a session with __setDaoSession, using
 * DaoManager's default session when none was given, and then delegate to the group DAO. getMesh
 * and getTerms require daoSession to be set beforehand, and they keep their results cached in mesh
 * and terms. setMesh, setMeshId or resetTerms change what is returned next.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.GroupDao;
import com.tuya.smart.common.GroupTermDao;
import com.tuya.smart.common.MeshDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Group implements IEntity {

    /**
     * Obtained from the session in __setDaoSession. It is transient, so it is lost on
     * serialization and rebuilt by the next CRUD call.
     */
    protected transient GroupDao mDao;
    /**
     * id
     */
    protected String id;

    /**
     * group name
     */
    protected String displayName;

    /**
     * group meshAddress
     */
    protected int meshAddress;

    /**
     * Whether the group is shown.
     */
    protected boolean show;

    /**
     * Creation timestamp.
     */
    protected long createDate;
    /**
     * Operation timestamp.
     */
    protected long modifyDate;
    /**
     * Id of the owning mesh. getMesh looks the mesh up by this value.
     */
    protected String meshId;
    /**
     * The meshId for which the cached mesh was loaded or set. Null until the first resolution.
     */
    private String mesh__resolvedKey;

    /**
     * Null until getTerms loads the list, and null again after resetTerms.
     */
    protected List<GroupTerm> terms;

    /**
     * Transient session for the related lookups. It must be bound again after deserialization.
     */
    protected transient DaoSession daoSession;

    public Group() {
    }

    public Group(String id) {
        this.id = id;
    }

    /**
     * Only the stored columns are filled. getMesh and getTerms throw until a session is attached.
     */
    public Group(String id, String displayName, int meshAddress, boolean show, long createDate, long modifyDate, String meshId) {
        this.id = id;
        this.displayName = displayName;
        this.meshAddress = meshAddress;
        this.show = show;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.meshId = meshId;
    }

    /**
     * id
     */
    public String getId() {
        return id;
    }

    /**
     * id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * group name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * group name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * group meshAddress
     */
    public int getMeshAddress() {
        return meshAddress;
    }

    /**
     * group meshAddress
     */
    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    /**
     * Whether the group is shown.
     */
    public boolean getShow() {
        return show;
    }

    /**
     * Whether the group is shown.
     */
    public void setShow(boolean show) {
        this.show = show;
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

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    /**
     * get the mesh of the group
     */
    public Mesh getMesh() {
        // meshId is captured once, so the lookup and the key recorded with its result match.
        String __key = this.meshId;
        // A query happens only on first use or when the recorded key no longer matches meshId, for
        // example after setMeshId. Otherwise the cached mesh comes back directly.
        if (mesh__resolvedKey == null || mesh__resolvedKey != __key) {
            // No fallback to the default session here, unlike the CRUD methods. The group must
            // already have a session bound.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MeshDao targetDao = daoSession.getMeshDao();
            Mesh meshNew = targetDao.load(__key);
            // Loading happens outside the lock. Mesh and key are then replaced as one step, so
            // they stay consistent for readers.
            synchronized (this) {
                mesh = meshNew;
                mesh__resolvedKey = __key;
            }
        }
        return mesh;
    }

    /**
     * set mesh of the group
     */
    public void setMesh(Mesh mesh) {
        // The relation cannot be cleared, so meshId always holds the id of a real Mesh.
        if (mesh == null) {
            throw new DaoException("To-one property 'meshId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.mesh = mesh;
            meshId = mesh.getId();
            // With the key recorded, the following getMesh call returns this mesh without a
            // database query.
            mesh__resolvedKey = meshId;
        }
    }

    /**
     * get the list of the group terms
     */
    public List<GroupTerm> getTerms() {
        // Loads once by this group's id and keeps the list until resetTerms.
        if (terms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupTermDao targetDao = daoSession.getGroupTermDao();
            // Queries the terms whose group id equals this id. If id is changed afterwards, the
            // cached list still reflects the old id until resetTerms.
            List<GroupTerm> termsNew = targetDao.findByGroupId(id);
            synchronized (this) {
                // Rechecked under the lock, so when two threads race the first list stored is the
                // one both return.
                if (terms == null) {
                    terms = termsNew;
                }
            }
        }
        return terms;
    }

    /**
     * reset the terms of group
     */
    public synchronized void resetTerms() {
        // The next getTerms call reloads from the database and reflects terms saved or deleted
        // since the last load.
        terms = null;
    }

    /**
     * set the dao session
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Only the first call binds. Once a session is set, later arguments have no effect.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    // An unbound group reaches this branch through the CRUD methods, which pass
                    // the null field, and gets the default session.
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // A missing default session leaves mDao null, and the CRUD methods then throw
                // DaoException.
                mDao = this.daoSession != null ? this.daoSession.getGroupDao() : null;
            }
        }
    }

    /**
     * Cached mesh that matches the key in mesh__resolvedKey.
     */
    protected Mesh mesh;

    /**
     * save the entity
     */
    @Override
    public void save() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Inserts a new row. An existing id should go through saveOrUpdate or update.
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
        // Reads the stored row back into this object, discarding unsaved changes.
        mDao.refresh(this);
    }

}

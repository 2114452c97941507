/*
 * Stores a mesh device record through a greenDAO session and loads its owning mesh and its
 * key/value terms on demand. Each CRUD method first binds a session with __setDaoSession, using
 * DaoManager's default session when none was given, and then hands this object to the device DAO.
 * getMesh and getTerms need daoSession to be set already, either passed in directly or bound by an
 * earlier CRUD call. They cache their results in mesh and terms until setMesh, setMeshId or
 * resetTerms changes what should be returned.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.DeviceEntityDao;
import com.tuya.smart.common.DeviceTermDao;
import com.tuya.smart.common.MeshDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Device implements IEntity{

    /**
     * Filled in by __setDaoSession. It is transient, so after the entity is serialized and read
     * back it stays null until the next CRUD call binds a session again.
     */
    protected transient DeviceEntityDao mDao;

    /**
     * unique id
     */
    protected String id;

    /**
     * device name
     */
    protected String displayName;

    /**
     * device mac address
     */
    protected String macAddress;

    /**
     * Mesh address of the device
     */
    protected int meshAddress;

    protected int productUUID;

    protected int meshUUID;

    /**
     * Whether the device is shown.
     */
    protected boolean show;


    /**
     * Boxed, so unlike show it can be null when no value was stored.
     */
    protected Boolean followTheSun;
    /**
     * Creation timestamp.
     */
    protected long createDate;
    /**
     * Operation timestamp.
     */
    protected long modifyDate;
    /**
     * Key of the owning mesh. getMesh loads by this value and setMesh overwrites it.
     */
    protected String meshId;
    /**
     * The meshId value that the cached mesh belongs to. Null means mesh has never been resolved.
     */
    private String mesh__resolvedKey;

    /**
     * Cached result of getTerms. Null means not loaded yet, so the next getTerms call queries the
     * term DAO.
     */
    protected List<DeviceTerm> terms;

    /**
     * Session used for the related lookups. It is transient, so it is not serialized and must be
     * bound again after deserialization.
     */
    protected transient DaoSession daoSession;

    public Device() {
    }

    public Device(String id) {
        this.id = id;
    }

    /**
     * Fills only the stored columns. mesh, terms and the session stay unset, so getMesh and
     * getTerms throw until a session is bound.
     */
    public Device(String id, String displayName, String macAddress, int meshAddress, int productUUID, int meshUUID, boolean show, Boolean followTheSun, long createDate, long modifyDate, String meshId) {
        this.id = id;
        this.displayName = displayName;
        this.macAddress = macAddress;
        this.meshAddress = meshAddress;
        this.productUUID = productUUID;
        this.meshUUID = meshUUID;
        this.show = show;
        this.followTheSun = followTheSun;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.meshId = meshId;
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
     * device name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * device name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * device mac address
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * device mac address
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Mesh address of the device
     */
    public int getMeshAddress() {
        return meshAddress;
    }

    /**
     * Mesh address of the device
     */
    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public int getProductUUID() {
        return productUUID;
    }

    public void setProductUUID(int productUUID) {
        this.productUUID = productUUID;
    }

    public int getMeshUUID() {
        return meshUUID;
    }

    public void setMeshUUID(int meshUUID) {
        this.meshUUID = meshUUID;
    }

    /**
     * Whether the device is shown.
     */
    public boolean getShow() {
        return show;
    }

    /**
     * Whether the device is shown.
     */
    public void setShow(boolean show) {
        this.show = show;
    }

    public Boolean getFollowTheSun() {
        return followTheSun;
    }

    public void setFollowTheSun(Boolean followTheSun) {
        this.followTheSun = followTheSun;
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
     * get the mesh of the device
     */
    public Mesh getMesh() {
        // meshId is read once, so the query and the recorded key use the same value.
        String __key = this.meshId;
        // Loads when nothing has been resolved yet or the recorded key differs from meshId, for
        // example after setMeshId points the device at another mesh. Otherwise the cached mesh is
        // returned without a query.
        if (mesh__resolvedKey == null || mesh__resolvedKey != __key) {
            // Unlike the CRUD methods, this does not fall back to the default session. A device
            // that never passed through __setDaoSession fails here.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MeshDao targetDao = daoSession.getMeshDao();
            Mesh meshNew = targetDao.load(__key);
            // The query runs outside the lock. Only mesh and its key are swapped, and they are
            // swapped together, so a reader never sees one updated without the other.
            synchronized (this) {
                mesh = meshNew;
                mesh__resolvedKey = __key;
            }
        }
        return mesh;
    }

    /**
     * set mesh of the device
     */
    public void setMesh(Mesh mesh) {
        // Clearing the relation is refused, so meshId always comes from a real Mesh object.
        if (mesh == null) {
            throw new DaoException("To-one property 'meshId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.mesh = mesh;
            meshId = mesh.getId();
            // Recording the key makes the next getMesh return this object instead of querying
            // again.
            mesh__resolvedKey = meshId;
        }
    }

    /**
     * get the list of the device terms
     */
    public List<DeviceTerm> getTerms() {
        // The first call loads the terms whose device id equals this id. Later calls return the
        // same list until resetTerms clears it.
        if (terms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DeviceTermDao targetDao = daoSession.getDeviceTermDao();
            List<DeviceTerm> termsNew = targetDao.findByDeviceId(id);
            synchronized (this) {
                // Checked again under the lock. If two threads loaded at the same time, the first
                // stored list is kept and both callers return it.
                if (terms == null) {
                    terms = termsNew;
                }
            }
        }
        return terms;
    }

    /**
     * reset the terms of device
     */
    public synchronized void resetTerms() {
        // Dropping the cache makes the next getTerms query again, so terms added or removed since
        // the last load are picked up.
        terms = null;
    }

    /**
     * set the dao session
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Binds only once. When a session is already set the argument is ignored, so a later call
        // cannot switch sessions.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    // The CRUD methods pass the still-null field, so an unbound device takes this
                    // branch and uses the default session.
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // If the default session is also null, mDao stays null and every CRUD method then
                // throws DaoException.
                mDao = this.daoSession != null ? this.daoSession.getDeviceDao() : null;
            }
        }
    }

    /**
     * Cached mesh. It is valid only for the key held in mesh__resolvedKey.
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
        // Adds a new row. To write over an existing row with the same id, use saveOrUpdate or
        // update.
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
        // Removes the stored row. The in-memory object keeps its cached mesh and terms.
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
        // Reloads the columns from the stored row and overwrites any unsaved changes on this
        // object.
        mDao.refresh(this);
    }

}

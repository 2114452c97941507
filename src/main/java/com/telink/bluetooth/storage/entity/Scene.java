/*
 * Persists a scene that belongs to a mesh and resolves that mesh lazily by meshId, caching it
 * against the key it was loaded for. Each persistence method binds a session on first use through
 * __setDaoSession, falling back to the default session from DaoManager. It then forwards the
 * entity to the scene DAO. getMesh only checks the session field, so an unbound scene must go
 * through a persistence method or __setDaoSession before the mesh can be loaded. setMesh sets the
 * mesh, meshId and cached key together under the object's lock.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoManager;
import com.tuya.smart.common.DaoSession;
import com.tuya.smart.common.MeshDao;
import com.tuya.smart.common.SceneDao;

import de.greenrobot.dao.DaoException;

public class Scene implements IEntity{
    protected String id;

    /**
     * Matches Mesh.id and is the column Mesh.getScenes queries on; setMesh keeps it in step with
     * the cached mesh.
     */
    protected String meshId;

    protected String name;

    protected long createDate;

    protected long modifyDate;

    protected boolean show;

    @Override
    public void save(){
        // The session field is passed to itself, so this binds the default session only while the
        // entity is still unbound.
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
        // Overwrites a stored row with the same id instead of failing the way insert does on a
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
        mDao.refresh(this);
    }
    
    public Scene() {
    }

    public Scene(String id) {
        this.id = id;
    }

    public Scene(String id, String meshId, String name, long createDate, long modifyDate, boolean show) {
        this.id = id;
        this.meshId = meshId;
        this.name = name;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.show = show;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /** To-one relationship, resolved on first access. */
    public Mesh getMesh() {
        String __key = this.meshId;
        // Reloads when nothing has been resolved yet or when meshId is no longer the same String
        // object that was last resolved; for example, after setMeshId with a new string the next
        // call queries again, while repeated calls with an unchanged meshId reuse the cached Mesh.
        if (mesh__resolvedKey == null || mesh__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MeshDao targetDao = daoSession.getMeshDao();
            // Loads by primary key; if no mesh has that id this is null, and that null is cached
            // against the key like any other result.
            Mesh meshNew = targetDao.load(__key);
            synchronized (this) {
                // Stores the mesh and its key together under the same lock that setMesh uses.
                mesh = meshNew;
            	mesh__resolvedKey = __key;
            }
        }
        return mesh;
    }

    public void setMesh(Mesh mesh) {
        // Null is rejected because the relation treats meshId as not-null.
        if (mesh == null) {
            throw new DaoException("To-one property 'meshId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.mesh = mesh;
            // Marks the new mesh as resolved, so the next getMesh returns it without a query or a
            // session; the link is stored only after a later save or update.
            meshId = mesh.getId();
            mesh__resolvedKey = meshId;
        }
    }

    protected transient DaoSession daoSession; 
    /**
     * The meshId value that the cached mesh was loaded or set for.
     */
    private String mesh__resolvedKey;
    protected transient SceneDao mDao;
    protected Mesh mesh;

    public void __setDaoSession(DaoSession daoSession) {
        if (null == this.daoSession) {
            synchronized (this) {
                if (null != daoSession) {
                    this.daoSession = daoSession;
                } else {
                    this.daoSession = DaoManager.getDefaultSession();
                }
                // Null when no default session exists, which makes the calling method throw and
                // leaves the session unset so the next call retries.
                mDao = (null != this.daoSession ? this.daoSession.getSceneDao() : null);
            }
        }
    }
}

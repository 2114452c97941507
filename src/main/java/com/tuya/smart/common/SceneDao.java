/*
 * Maps Scene entities to the SCENE table for greenDAO and adds a lookup of scenes by mesh ID.
 * bindValues writes an entity and readEntity reads one back, getting the instance from the creator
 * ModelCreatorLookup keeps for SceneDao when one is registered; both follow the Properties column
 * order. findByMeshId builds its query once, caches it in meshQuery and reuses it with a new
 * parameter on every call.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.Scene;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * greenDAO mapping of Scene rows, keyed by string ID.
 */
public class SceneDao extends AbstractDao<Scene, String> {

    public static final String TABLENAME = "SCENE";

    public static class Properties {
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property meshIdProperty = new Property(1, String.class, "meshId", false, "MESH_ID");
        public final static Property nameProperty = new Property(2, String.class, "name", false, "NAME");
        public final static Property createDateProperty = new Property(3, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(4, long.class, "modifyDate", false, "MODIFY_DATE");
        /**
         * A boolean column: bindValues stores it as 1 or 0, and readEntity turns any non-zero
         * value back into true.
         */
        public final static Property showProperty = new Property(5, boolean.class, "show", false, "SHOW");
    }

    private DaoSession daoSession;

    public SceneDao(DaoConfig config) {
        super(config);
    }

    public SceneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected String getKey(Scene entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected String updateKeyAfterInsert(Scene entity, long rowId) {
        // The string ID is the key, so the row ID returned by the insert plays no part.
        return entity.getId();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Scene entity) {
        // Null strings are skipped below, so without clearing, a reused statement would keep the
        // previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(2, meshId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getCreateDate());
        stmt.bindLong(5, entity.getModifyDate());
        // For example, show == true binds 1 at parameter 6, and readEntity reads it from offset +
        // 5 as 1 != 0, giving true again.
        stmt.bindLong(6, entity.getShow() ? 1L : 0L);
    }

    @Override
    protected void attachEntity(Scene entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected Scene readEntity(Cursor cursor, int offset) {
        ModelCreator<Scene> creator = ModelCreatorLookup.getCreator(SceneDao.class);
        Scene entity = creator != null ? creator.create() : new Scene();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Scene entity, int offset) {
        // offset is where this entity's columns begin in the cursor, so column ordinal n is read
        // at offset + n; NULL strings stay null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeshId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.getLong(offset + 3));
        entity.setModifyDate(cursor.getLong(offset + 4));
        entity.setShow(cursor.getShort(offset + 5) != 0);
    }

    /** Cached query for findByMeshId, built once under the lock on this DAO. */
    private Query<Scene> meshQuery;

    public List<Scene> findByMeshId(String meshId) {
        synchronized (this) {
            if (meshQuery == null) {
                QueryBuilder<Scene> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the built query; the real mesh ID is set
                // on each call.
                queryBuilder.where(Properties.meshIdProperty.eq(null));
                meshQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting the
        // parameter here does not disturb a call running on another thread.
        Query<Scene> query = meshQuery.forCurrentThread();
        query.setParameter(0, meshId);
        return query.list();
    }
}

/*
 * Stores and loads MeshTerm key/value rows through greenDAO. bindValues writes an entity's six
 * fields into an insert or update statement, and the readEntity pair builds or refills one from a
 * cursor row at a given column offset. The key is the string ID held by the entity, so the row id
 * from an insert is not used, and attached entities get this DAO's session. findByMeshId builds
 * one parameterized query when first called and reuses it to list the terms for a given mesh ID.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.MeshTerm;

import java.util.List;

public class MeshTermDao extends AbstractDao<MeshTerm, String> {

    public static class Properties {
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property meshIdProperty = new Property(1, String.class, "meshId", false, "MESH_ID");
        public final static Property itemKeyProperty = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property itemValueProperty = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property createDateProperty = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    /**
     * Session handed to attached entities; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "MESH_TERM";

    public MeshTermDao(DaoConfig config) {
        super(config);
    }

    public MeshTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that MeshTerm objects can be updated in place through this DAO.
        return true;
    }

    /**
     * Template for findByMeshId, created on first use inside synchronized(this).
     */
    private Query<MeshTerm> meshTermQuery;

    @Override
    public String getKey(MeshTerm entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(MeshTerm entity, long rowId) {
        // The string ID already on the entity is the key, so rowId is ignored.
        return keyAfterInsert(entity, rowId);
    }

    @Override
    public void readEntity(Cursor cursor, MeshTerm entity, int offset) {
        readMeshTermInto(cursor, entity, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MeshTerm entity) {
        bindMeshTerm(stmt, entity);
    }

    @Override
    protected void attachEntity(MeshTerm entity) {
        attachDaoSession(entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public MeshTerm readEntity(Cursor cursor, int offset) {
        return readMeshTerm(cursor, offset);
    }

    protected void bindMeshTerm(SQLiteStatement stmt, MeshTerm entity) {
        // Clearing first means a null ID, item key or item value skipped below is written as SQL
        // NULL, not a leftover binding.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind indexes sit one above the Properties ordinals, so ID is index 1 and MESH_ID is
            // index 2.
            stmt.bindString(1, id);
        }
        // The mesh ID has no null check and must be set, because Android's bindString rejects
        // null.
        stmt.bindString(2, entity.getMeshId());

        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(3, itemKey);
        }

        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
        // Both primitive long dates are always bound, at indexes 5 and 6.
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getModifyDate());
    }

    protected void attachDaoSession(MeshTerm entity) {
        super.attachEntity(entity);
        // The entity receives the stored session after the base attach.
        entity.__setDaoSession(daoSession);
    }

    public String readId(Cursor cursor, int offset) {
        // The ID is column offset + 0, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public MeshTerm readMeshTerm(Cursor cursor, int offset) {
        // A creator registered for MeshTermDao builds the instance when present; otherwise the
        // default constructor does.
        ModelCreator<MeshTerm> creator = ModelCreatorLookup.getCreator(MeshTermDao.class);
        MeshTerm entity = null;
        if (creator != null) {
            entity = creator.create();
        } else {
            entity = new MeshTerm();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeshId(cursor.getString(offset + 1));
        // isNull is checked first so that NULL item keys and values come back as null strings.
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        return entity;
    }

    public void readMeshTermInto(Cursor cursor, MeshTerm entity, int offset) {
        // Refills an existing MeshTerm from the same columns that readMeshTerm reads, so both must
        // change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeshId(cursor.getString(offset + 1));
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
    }

    protected String keyAfterInsert(MeshTerm entity, long rowId) {
        return entity.getId();
    }

    public String keyOf(MeshTerm entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    public List<MeshTerm> findByMeshId(String meshId) {
        // The query is built once with a placeholder and bound per call.
        synchronized (this) {
            // Only the first caller builds the query, and later calls reuse it.
            if (meshTermQuery == null) {
                QueryBuilder<MeshTerm> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.meshIdProperty.eq(null));
                meshTermQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so binding the parameter here does not
        // disturb other threads.
        Query<MeshTerm> query = meshTermQuery.forCurrentThread();
        // Parameter 0 is the eq(null) placeholder. For example, findByMeshId("m1") lists the rows
        // whose MESH_ID equals m1.
        query.setParameter(0, meshId);
        return query.list();
    }

}

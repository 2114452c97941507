/*
 * Maps Mesh entities to seven columns through greenDAO. bindValues writes an entity into an insert
 * or update statement, and the readEntity pair builds or refills one from a cursor row at a given
 * offset. Only the ID is null-checked: the display name, mesh name, password and ltk byte array
 * are bound and read directly, and both dates are primitive longs. The string ID held by the
 * entity is its key, and loaded entities receive this DAO's session when attached.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.Mesh;

public class MeshDao extends AbstractDao<Mesh, String> {

    public static class Properties {
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property displayNameProperty = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property meshNameProperty = new Property(2, String.class, "meshName", false, "MESH_NAME");
        public final static Property passwordProperty = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property ltkProperty = new Property(4, byte[].class, "ltk", false, "LTK");
        public final static Property createDataProperty = new Property(5, long.class, "createData", false, "CREATE_DATA");
        public final static Property modifyDateProperty = new Property(6, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    /**
     * Session passed to attached entities; it stays null with the one-argument constructor.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "MESH";

    public MeshDao(DaoConfig config) {
        super(config);
    }

    public MeshDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that Mesh objects can be updated in place through this DAO.
        return true;
    }


    @Override
    public String getKey(Mesh entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(Mesh entity, long rowId) {
        // The ID already on the entity is the key, so the SQLite rowId is ignored.
        return keyAfterInsert(entity, rowId);
    }

    @Override
    public void readEntity(Cursor cursor, Mesh entity, int offset) {
        readMeshInto(cursor, entity, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Mesh entity) {
        bindMesh(stmt, entity);
    }

    @Override
    protected void attachEntity(Mesh entity) {
        attachDaoSession(entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public Mesh readEntity(Cursor cursor, int offset) {
        return readMesh(cursor, offset);
    }

    protected void bindMesh(SQLiteStatement stmt, Mesh entity) {
        // Clearing first makes a skipped null ID land as SQL NULL rather than a stale value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // The display name, mesh name and password are bound without null checks, so each must be
        // set, because Android's bindString rejects null.
        stmt.bindString(2, entity.getDisplayName());
        stmt.bindString(3, entity.getMeshName());
        stmt.bindString(4, entity.getPassword());
        // bindBlob also rejects null, so ltk must hold a byte array before binding.
        stmt.bindBlob(5, entity.getLtk());
        // createData has ordinal 5 and bind index 6; the modify date follows at index 7.
        stmt.bindLong(6, entity.getCreateData());
        stmt.bindLong(7, entity.getModifyDate());
    }

    protected void attachDaoSession(Mesh entity) {
        super.attachEntity(entity);
        // The base attach runs first, and then the entity receives the stored session.
        entity.__setDaoSession(daoSession);
    }

    public String readId(Cursor cursor, int offset) {
        // The ID is at offset + 0, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public Mesh readMesh(Cursor cursor, int offset) {
        // A creator registered for MeshDao supplies the instance if present; otherwise the plain
        // constructor does.
        ModelCreator<Mesh> creator = ModelCreatorLookup.getCreator(MeshDao.class);
        Mesh entity = null;
        if (creator != null) {
            entity = creator.create();
        } else {
            entity = new Mesh();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.getString(offset + 1));
        entity.setMeshName(cursor.getString(offset + 2));
        entity.setPassword(cursor.getString(offset + 3));
        // LTK is column offset + 4, and getBlob returns its bytes as a byte array.
        entity.setLtk(cursor.getBlob(offset + 4));
        entity.setCreateData(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
        return entity;
    }

    public void readMeshInto(Cursor cursor, Mesh entity, int offset) {
        // Refills an existing Mesh from the same columns that readMesh reads, in the same order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.getString(offset + 1));
        entity.setMeshName(cursor.getString(offset + 2));
        entity.setPassword(cursor.getString(offset + 3));
        entity.setLtk(cursor.getBlob(offset + 4));
        entity.setCreateData(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
    }

    protected String keyAfterInsert(Mesh entity, long rowId) {
        return entity.getId();
    }

    public String keyOf(Mesh entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

}

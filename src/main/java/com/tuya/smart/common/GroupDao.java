/*
 * Persists Group entities through greenDAO. bindValues writes an entity's seven fields into a
 * statement, and the readEntity pair builds or refills one from a cursor row at a column offset.
 * Only the ID is null-checked; the display name, mesh address, show flag, both dates and mesh ID
 * are written and read without null checks. The ID set on the entity is the key, and attached
 * entities get this DAO's session. findByMeshId reuses one query, built on first use, to list the
 * groups that have a given mesh ID.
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
import com.telink.bluetooth.storage.entity.Group;

import java.util.List;

/**
 * Maps Group rows to the columns in Properties, keyed by string ID.
 */
public class GroupDao extends AbstractDao<Group, String> {

    public static class Properties {
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property displayNameProperty = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property meshAddressProperty = new Property(2, int.class, "meshAddress", false, "MESH_ADDRESS");
        public final static Property showProperty = new Property(3, boolean.class, "show", false, "SHOW");
        public final static Property createDateProperty = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
        public final static Property meshIdProperty = new Property(6, String.class, "meshId", false, "MESH_ID");
    }

    /**
     * Session passed to attached entities; it stays null with the one-argument constructor.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "GROUP";

    public GroupDao(DaoConfig config) {
        super(config);
    }

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that Group objects can be updated in place through this DAO.
        return true;
    }

    /**
     * Query template for findByMeshId, created on first use inside synchronized(this).
     */
    private Query<Group> groupQuery;

    @Override
    public String getKey(Group entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(Group entity, long rowId) {
        // The string ID already on the entity is the key, so rowId is ignored.
        return keyAfterInsert(entity, rowId);
    }

    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        readGroupInto(cursor, entity, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        bindGroup(stmt, entity);
    }

    @Override
    protected void attachEntity(Group entity) {
        attachDaoSession(entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        return readGroup(cursor, offset);
    }

    protected void bindGroup(SQLiteStatement stmt, Group entity) {
        // Clearing first means an ID skipped below for being null is written as SQL NULL, not a
        // value from the previous bind.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // The display name has no null check and must be set, because Android's bindString rejects
        // null.
        stmt.bindString(2, entity.getDisplayName());
        stmt.bindLong(3, entity.getMeshAddress());
        // The show flag is stored as 1 or 0, and readGroup turns it back into a boolean with
        // getShort != 0.
        stmt.bindLong(4, entity.getShow() ? 1L : 0L);
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getModifyDate());
        // The mesh ID is the last column, with ordinal 6 and bind index 7. It also has no null
        // check.
        stmt.bindString(7, entity.getMeshId());
    }

    protected void attachDaoSession(Group entity) {
        super.attachEntity(entity);
        // The base attach runs first, and then the entity receives the stored session.
        entity.__setDaoSession(daoSession);
    }

    public String readId(Cursor cursor, int offset) {
        // The ID is column offset + 0, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public Group readGroup(Cursor cursor, int offset) {
        // A creator registered for GroupDao supplies the instance if present; otherwise the plain
        // constructor does.
        ModelCreator<Group> creator = ModelCreatorLookup.getCreator(GroupDao.class);
        Group entity = null;
        if (creator != null) {
            entity = creator.create();
        } else {
            entity = new Group();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.getString(offset + 1));
        entity.setMeshAddress(cursor.getInt(offset + 2));
        // Any non-zero stored value counts as true: 1 gives true and 0 gives false.
        entity.setShow(cursor.getShort(offset + 3) != 0);
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        entity.setMeshId(cursor.getString(offset + 6));
        return entity;
    }

    public void readGroupInto(Cursor cursor, Group entity, int offset) {
        // Overwrites an existing Group from the same columns, in the same order, as readGroup.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.getString(offset + 1));
        entity.setMeshAddress(cursor.getInt(offset + 2));
        entity.setShow(cursor.getShort(offset + 3) != 0);
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        entity.setMeshId(cursor.getString(offset + 6));
    }

    protected String keyAfterInsert(Group entity, long rowId) {
        return entity.getId();
    }

    public String keyOf(Group entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    public List<Group> findByMeshId(String meshId) {
        // The query is built once with a placeholder and bound per call.
        synchronized (this) {
            // Only the first caller builds the query, and later calls reuse it.
            if (groupQuery == null) {
                QueryBuilder<Group> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.meshIdProperty.eq(null));
                groupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // affect other threads.
        Query<Group> query = groupQuery.forCurrentThread();
        // Parameter 0 is the eq(null) placeholder. For example, findByMeshId("m1") lists the
        // groups whose MESH_ID equals m1.
        query.setParameter(0, meshId);
        return query.list();
    }

}

/*
 * Maps Device entities to and from rows of the DEVICE table for greenDAO. bindValues writes an
 * entity's fields into an insert or update statement by position, and readEntity reads a cursor
 * row back in the same order, so Properties ordinals, bind indexes and cursor offsets must stay
 * aligned. The key is the string ID column, not the SQLite rowid. Entities this DAO attaches get
 * its session, and findByMeshId reuses one query built on first use.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.Device;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * greenDAO mapping of Device rows, keyed by string ID.
 */
public class DeviceEntityDao extends AbstractDao<Device, String> {

    public static final String TABLENAME = "DEVICE";

    public static class Properties {
        /**
         * Each ordinal is the column's cursor offset in readEntity and one less than its bind
         * index, since SQLite parameters count from 1; for example meshId has ordinal 10, bind
         * index 11 and cursor offset + 10.
         */
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property displayNameProperty = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property macAddressProperty = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property meshAddressProperty = new Property(3, int.class, "meshAddress", false, "MESH_ADDRESS");
        public final static Property productUUIDProperty = new Property(4, int.class, "productUUID", false, "PRODUCT_U_U_I_D");
        public final static Property meshUUIDProperty = new Property(5, int.class, "meshUUID", false, "MESH_U_U_I_D");
        public final static Property showProperty = new Property(6, boolean.class, "show", false, "SHOW");
        /**
         * Unlike the primitive show, followTheSun is a boxed Boolean so the column can keep a NULL
         * as "not set".
         */
        public final static Property followTheSunProperty = new Property(7, Boolean.class, "followTheSun", false, "FOLLOW_THE_SUN");
        public final static Property createDateProperty = new Property(8, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(9, long.class, "modifyDate", false, "MODIFY_DATE");
        public final static Property meshIdProperty = new Property(10, String.class, "meshId", false, "MESH_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;

    public DeviceEntityDao(DaoConfig config) {
        super(config);
    }

    public DeviceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected String getKey(Device entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected String updateKeyAfterInsert(Device entity, long rowId) {
        // The key is the entity's own ID string, so the rowid SQLite returns from the insert is
        // ignored.
        return entity.getId();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // Clearing first matters because null fields are skipped below; an unbound parameter is
        // NULL in SQLite, so a reused statement must not keep the previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }
        stmt.bindLong(4, entity.getMeshAddress());
        stmt.bindLong(5, entity.getProductUUID());
        stmt.bindLong(6, entity.getMeshUUID());
        // Booleans are stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(7, entity.getShow() ? 1L : 0L);
        Boolean followTheSun = entity.getFollowTheSun();
        if (followTheSun != null) {
            // A null followTheSun stays unbound (NULL), and readEntity maps NULL back to null.
            stmt.bindLong(8, followTheSun ? 1L : 0L);
        }
        stmt.bindLong(9, entity.getCreateDate());
        stmt.bindLong(10, entity.getModifyDate());
        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(11, meshId);
        }
    }

    @Override
    protected void attachEntity(Device entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected Device readEntity(Cursor cursor, int offset) {
        // A creator registered for this DAO class decides which Device instance is filled; without
        // one a plain Device is built.
        ModelCreator<Device> creator = ModelCreatorLookup.getCreator(DeviceEntityDao.class);
        Device entity = creator != null ? creator.create() : new Device();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Device entity, int offset) {
        // offset is the cursor column where this entity's columns start; each offset + n must
        // match ordinal n in Properties.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeshAddress(cursor.getInt(offset + 3));
        entity.setProductUUID(cursor.getInt(offset + 4));
        entity.setMeshUUID(cursor.getInt(offset + 5));
        entity.setShow(cursor.getShort(offset + 6) != 0);
        entity.setFollowTheSun(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setCreateDate(cursor.getLong(offset + 8));
        entity.setModifyDate(cursor.getLong(offset + 9));
        entity.setMeshId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /** Cached query for findByMeshId, built once under the lock on this DAO. */
    private Query<Device> meshQuery;

    public List<Device> findByMeshId(String meshId) {
        // Only the lazy build is locked, so two threads cannot both build and assign the query;
        // later calls find it set and go on.
        synchronized (this) {
            if (meshQuery == null) {
                QueryBuilder<Device> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; its value is set on each call.
                queryBuilder.where(Properties.meshIdProperty.eq(null));
                meshQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here cannot
        // change a query another thread is running.
        Query<Device> query = meshQuery.forCurrentThread();
        query.setParameter(0, meshId);
        return query.list();
    }
}

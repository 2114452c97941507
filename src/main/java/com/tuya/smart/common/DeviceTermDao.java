/*
 * Stores and loads DeviceTerm key/value rows through greenDAO. bindValues writes an entity's six
 * fields into an insert or update statement, and the two readEntity forms build or refill an
 * entity from a cursor row that starts at a given column offset. The key is the string ID already
 * held by the entity, so the SQLite row id from an insert is never used. Loaded entities get this
 * DAO's session when they are attached. findByDeviceId builds one parameterized query the first
 * time it is called and reuses it for every later lookup.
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
import com.telink.bluetooth.storage.entity.DeviceTerm;

import java.util.List;

/**
 * Maps DeviceTerm rows to the table described by Properties, keyed by the string ID
 * column; column order 0..5 here must match the bind and read order below.
 */
public class DeviceTermDao extends AbstractDao<DeviceTerm, String> {

    public static class Properties {
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property deviceIdProperty = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property itemKeyProperty = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property itemValueProperty = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property createDateProperty = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    /**
     * Session handed to each attached entity; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "DEVICE_TERM";

    public DeviceTermDao(DaoConfig config) {
        super(config);
    }

    public DeviceTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that DeviceTerm objects can be updated in place through this DAO.
        return true;
    }

    /**
     * Template for findByDeviceId, created on first use inside synchronized(this).
     */
    private Query<DeviceTerm> deviceTermQuery;

    @Override
    public String getKey(DeviceTerm entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(DeviceTerm entity, long rowId) {
        // The key is the string ID already set on the entity, so the rowId from the insert is
        // ignored.
        return keyAfterInsert(entity, rowId);
    }

    @Override
    public void readEntity(Cursor cursor, DeviceTerm entity, int offset) {
        readDeviceTermInto(cursor, entity, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceTerm entity) {
        bindDeviceTerm(stmt, entity);
    }

    @Override
    protected void attachEntity(DeviceTerm entity) {
        attachDaoSession(entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public DeviceTerm readEntity(Cursor cursor, int offset) {
        return readDeviceTerm(cursor, offset);
    }

    protected void bindDeviceTerm(SQLiteStatement stmt, DeviceTerm entity) {
        // Clearing first means a column skipped below because its value is null is written as SQL
        // NULL, not a value left over from the previous use of this statement.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Properties ordinal: ID has ordinal 0 and
            // bind index 1, and ITEM_KEY has ordinal 2 and bind index 3.
            stmt.bindString(1, id);
        }
        // The device ID is bound without a null check, so a DeviceTerm must carry one, because
        // Android's bindString rejects null.
        stmt.bindString(2, entity.getDeviceId());

        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(3, itemKey);
        }

        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
        // Both dates are primitive longs, so they are bound every time at indexes 5 and 6.
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getModifyDate());
    }

    protected void attachDaoSession(DeviceTerm entity) {
        // The base bookkeeping runs first, and then the entity receives the session stored at
        // construction.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    public String readId(Cursor cursor, int offset) {
        // The ID is the first column of the row window, so it is read at offset + 0, and SQL NULL
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public DeviceTerm readDeviceTerm(Cursor cursor, int offset) {
        // If a creator is registered for this DAO class, it supplies the instance; otherwise the
        // plain constructor is used.
        ModelCreator<DeviceTerm> creator = ModelCreatorLookup.getCreator(DeviceTermDao.class);
        DeviceTerm entity = null;
        if (creator != null) {
            entity = creator.create();
        } else {
            entity = new DeviceTerm();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Cursor offsets are 0-based, so with offset 0 DEVICE_ID is column 1 and MODIFY_DATE is
        // column 5. The device ID is read with no null check.
        entity.setDeviceId(cursor.getString(offset + 1));
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        return entity;
    }

    public void readDeviceTermInto(Cursor cursor, DeviceTerm entity, int offset) {
        // Overwrites every field of the caller's existing object from the same columns that
        // readDeviceTerm reads, so the two readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.getString(offset + 1));
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
    }

    protected String keyAfterInsert(DeviceTerm entity, long rowId) {
        return entity.getId();
    }

    public String keyOf(DeviceTerm entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    public List<DeviceTerm> findByDeviceId(String deviceId) {
        // The query is built once with a placeholder and bound per call.
        synchronized (this) {
            // Only the first caller builds the query, and later callers use the cached one.
            if (deviceTermQuery == null) {
                QueryBuilder<DeviceTerm> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.deviceIdProperty.eq(null));
                deviceTermQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so the parameter set next cannot clash
        // with lookups on other threads.
        Query<DeviceTerm> query = deviceTermQuery.forCurrentThread();
        // Parameter 0 is the placeholder created by eq(null). For example, findByDeviceId("d1")
        // lists the rows whose DEVICE_ID equals d1.
        query.setParameter(0, deviceId);
        return query.list();
    }

}

/*
 * Maps FollowTheSun entities to seven columns and back through greenDAO. bindValues fills an
 * insert or update statement from an entity, and the readEntity pair builds or refills one from a
 * cursor row at a given column offset. The entity's own string ID is its key, and loaded entities
 * receive this DAO's session when attached. The am, pm and day fields are nullable integers, so
 * they survive a round trip as SQL NULL, while the mesh ID and both dates are always written.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.FollowTheSun;

public class FollowTheSunDao extends AbstractDao<FollowTheSun, String> {

    public static class Properties {
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property meshIdProperty = new Property(1, String.class, "meshId", false, "MESH_ID");
        public final static Property amProperty = new Property(2, Integer.class, "am", false, "AM");
        public final static Property pmProperty = new Property(3, Integer.class, "pm", false, "PM");
        public final static Property dayProperty = new Property(4, Integer.class, "day", false, "DAY");
        public final static Property createDateProperty = new Property(5, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(6, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    /**
     * Session passed to attached entities; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "FOLLOW_THE_SUN";

    public FollowTheSunDao(DaoConfig config) {
        super(config);
    }

    public FollowTheSunDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that FollowTheSun objects can be updated in place through this DAO.
        return true;
    }


    @Override
    public String getKey(FollowTheSun entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(FollowTheSun entity, long rowId) {
        // The key is the ID held by the entity, so the SQLite rowId is not used.
        return keyAfterInsert(entity, rowId);
    }

    @Override
    public void readEntity(Cursor cursor, FollowTheSun entity, int offset) {
        readFollowTheSunInto(cursor, entity, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FollowTheSun entity) {
        bindFollowTheSun(stmt, entity);
    }

    @Override
    protected void attachEntity(FollowTheSun entity) {
        attachDaoSession(entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public FollowTheSun readEntity(Cursor cursor, int offset) {
        return readFollowTheSun(cursor, offset);
    }

    protected void bindFollowTheSun(SQLiteStatement stmt, FollowTheSun entity) {
        // Clearing first makes any field skipped below for being null land as SQL NULL instead of
        // a value left from a previous bind.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // The mesh ID has no null check, so it must be set, because Android's bindString rejects
        // null.
        stmt.bindString(2, entity.getMeshId());

        Integer am = entity.getAm();
        if (am != null) {
            // Each nullable Integer is unboxed only when it is present. For example, a null am
            // leaves index 3 as NULL after clearBindings.
            stmt.bindLong(3, am);
        }

        Integer pm = entity.getPm();
        if (pm != null) {
            stmt.bindLong(4, pm);
        }

        Integer day = entity.getDay();
        if (day != null) {
            stmt.bindLong(5, day);
        }
        // The dates are primitive longs, bound every time at indexes 6 and 7, which match ordinals
        // 5 and 6.
        stmt.bindLong(6, entity.getCreateDate());
        stmt.bindLong(7, entity.getModifyDate());
    }

    protected void attachDaoSession(FollowTheSun entity) {
        super.attachEntity(entity);
        // The base attach runs first, and then the stored session is set on the entity.
        entity.__setDaoSession(daoSession);
    }

    public String readId(Cursor cursor, int offset) {
        // The ID sits at offset + 0, and a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public FollowTheSun readFollowTheSun(Cursor cursor, int offset) {
        // A creator registered for this DAO class builds the instance when one exists; otherwise
        // the default constructor does.
        ModelCreator<FollowTheSun> creator = ModelCreatorLookup.getCreator(FollowTheSunDao.class);
        FollowTheSun entity = null;
        if (creator != null) {
            entity = creator.create();
        } else {
            entity = new FollowTheSun();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeshId(cursor.getString(offset + 1));
        // isNull is checked first so that a NULL column comes back as a null Integer and not as a
        // number.
        entity.setAm(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPm(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDay(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
        return entity;
    }

    public void readFollowTheSunInto(Cursor cursor, FollowTheSun entity, int offset) {
        // Refills an existing object from the same seven columns that readFollowTheSun reads, in
        // the same order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeshId(cursor.getString(offset + 1));
        entity.setAm(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPm(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDay(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
    }

    protected String keyAfterInsert(FollowTheSun entity, long rowId) {
        return entity.getId();
    }

    public String keyOf(FollowTheSun entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }
}

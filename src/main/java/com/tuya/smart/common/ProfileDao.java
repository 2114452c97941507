/*
 * Converts between Profile entities and rows of the PROFILE table for greenDAO. bindValues copies
 * an entity's five fields into a statement's parameters, and readEntity fills an entity from a
 * cursor row, taking the instance from the creator ModelCreatorLookup keeps for ProfileDao, if
 * any. Both methods follow the column order set by the Properties ordinals.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.Profile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO mapping of Profile rows, keyed by string ID.
 */
public class ProfileDao extends AbstractDao<Profile, String> {

    public static final String TABLENAME = "PROFILE";

    public static class Properties {
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property itemKeyProperty = new Property(1, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property itemValueProperty = new Property(2, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property createDateProperty = new Property(3, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(4, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity hands null to each entity.
     */
    private DaoSession daoSession;

    public ProfileDao(DaoConfig config) {
        super(config);
    }

    public ProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected String getKey(Profile entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected String updateKeyAfterInsert(Profile entity, long rowId) {
        return entity.getId();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Profile entity) {
        // The statement is reused between entities, and a null ID, item key or item value is left
        // unbound, so clearing first makes such a column NULL rather than the previous entity's
        // value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(2, itemKey);
        }
        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(3, itemValue);
        }
        // SQLite parameters count from 1, so the dates at cursor ordinals 3 and 4 go to parameters
        // 4 and 5.
        stmt.bindLong(4, entity.getCreateDate());
        stmt.bindLong(5, entity.getModifyDate());
    }

    @Override
    protected void attachEntity(Profile entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected Profile readEntity(Cursor cursor, int offset) {
        ModelCreator<Profile> creator = ModelCreatorLookup.getCreator(ProfileDao.class);
        Profile entity = creator != null ? creator.create() : new Profile();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Profile entity, int offset) {
        // Each read adds the column's ordinal to offset, the position of this entity's first
        // column in the cursor; checking isNull keeps a stored NULL as null on the entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setItemKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.getLong(offset + 3));
        entity.setModifyDate(cursor.getLong(offset + 4));
    }
}

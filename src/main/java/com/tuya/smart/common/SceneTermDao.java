/*
 * Stores SceneTerm entities in the SCENE_TERM table through greenDAO, seven columns per row: a
 * string ID as key, the scene and device IDs, an item key and value, and two long date fields.
 * bindValues writes an entity into a statement and readEntity reads one back from a cursor,
 * creating it via the creator registered in ModelCreatorLookup for SceneTermDao or with the no-arg
 * constructor. Both depend on the column order set by the Properties ordinals.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.SceneTerm;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO mapping of SceneTerm rows, keyed by string ID.
 */
public class SceneTermDao extends AbstractDao<SceneTerm, String> {

    public static final String TABLENAME = "SCENE_TERM";

    public static class Properties {
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property sceneIdProperty = new Property(1, String.class, "sceneId", false, "SCENE_ID");
        public final static Property deviceIdProperty = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property itemKeyProperty = new Property(3, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property itemValueProperty = new Property(4, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property createDateProperty = new Property(5, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(6, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    /**
     * Filled only by the two-argument constructor and handed to every attached entity; otherwise
     * it stays null.
     */
    private DaoSession daoSession;

    public SceneTermDao(DaoConfig config) {
        super(config);
    }

    public SceneTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected String getKey(SceneTerm entity) {
        // Returns null for a null entity rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected String updateKeyAfterInsert(SceneTerm entity, long rowId) {
        // The key comes from the entity's own ID, not from the row ID the insert returns.
        return entity.getId();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SceneTerm entity) {
        // Any of the five string fields may be left unbound below when null, so clearing first
        // makes them SQL NULL instead of values left from the entity bound before.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String sceneId = entity.getSceneId();
        if (sceneId != null) {
            stmt.bindString(2, sceneId);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(4, itemKey);
        }
        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            // Statement parameters are 1-based while cursor ordinals start at 0: itemValue has
            // ordinal 4, is bound at parameter 5 and is read at offset + 4.
            stmt.bindString(5, itemValue);
        }
        stmt.bindLong(6, entity.getCreateDate());
        stmt.bindLong(7, entity.getModifyDate());
    }

    @Override
    protected void attachEntity(SceneTerm entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected SceneTerm readEntity(Cursor cursor, int offset) {
        ModelCreator<SceneTerm> creator = ModelCreatorLookup.getCreator(SceneTermDao.class);
        SceneTerm entity = creator != null ? creator.create() : new SceneTerm();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, SceneTerm entity, int offset) {
        // The isNull checks keep a NULL column as a null field, so null and empty strings stay
        // distinct after a round trip; offset is where this entity's columns start in the cursor.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSceneId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setItemValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateDate(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
    }
}

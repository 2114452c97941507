/*
 * Maps Product entities to and from rows of the PRODUCT table for greenDAO. bindValues writes an
 * entity's five fields into a statement, and readEntity fills an entity from a cursor row, using
 * the creator ModelCreatorLookup holds for ProductDao if one is registered. bindValues, readEntity
 * and the Properties ordinals all follow the same column order, so a change to one must be made to
 * all three.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.Product;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO mapping of Product rows, keyed by string ID.
 */
public class ProductDao extends AbstractDao<Product, String> {

    public static final String TABLENAME = "PRODUCT";

    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes ID both the key and the first column of a row,
         * which readKey relies on when it reads at offset.
         */
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property uuidProperty = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property descProperty = new Property(2, String.class, "desc", false, "DESC");
        public final static Property createDateProperty = new Property(3, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(4, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    private DaoSession daoSession;

    public ProductDao(DaoConfig config) {
        super(config);
    }

    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected String getKey(Product entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected String updateKeyAfterInsert(Product entity, long rowId) {
        // The key is the string ID the entity already carries, so the SQLite row ID returned by
        // the insert plays no part.
        return entity.getId();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        // The statement is reused, and a null ID, UUID or description is not bound below, so
        // clearing first makes that column NULL rather than the previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
        stmt.bindLong(4, entity.getCreateDate());
        stmt.bindLong(5, entity.getModifyDate());
    }

    @Override
    protected void attachEntity(Product entity) {
        super.attachEntity(entity);
        // Passes on the session stored by the two-argument constructor; a DAO built with the
        // one-argument constructor passes null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected Product readEntity(Cursor cursor, int offset) {
        ModelCreator<Product> creator = ModelCreatorLookup.getCreator(ProductDao.class);
        Product entity = creator != null ? creator.create() : new Product();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Product entity, int offset) {
        // Column ordinal n is read at offset + n, where offset is this entity's first column in
        // the cursor; the isNull checks keep a stored NULL as a null field instead of an empty
        // string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.getLong(offset + 3));
        entity.setModifyDate(cursor.getLong(offset + 4));
    }
}

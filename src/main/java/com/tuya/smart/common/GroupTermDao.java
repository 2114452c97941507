/*
 * Saves and loads GroupTerm key/value rows through greenDAO. bindValues copies an entity's six
 * fields into an insert or update statement, and the readEntity pair builds or refills an entity
 * from a cursor row that starts at a given offset. The entity's own string ID is the key, so the
 * SQLite row id is not used after insert, and attached entities receive this DAO's session.
 * findByGroupId builds one parameterized query on first use and rebinds it on each call to list
 * the terms for one group ID.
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
import com.telink.bluetooth.storage.entity.GroupTerm;

import java.util.List;

public class GroupTermDao extends AbstractDao<GroupTerm, String> {

    public static class Properties {
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property groupIdProperty = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property itemKeyProperty = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property itemValueProperty = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property createDateProperty = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property modifyDateProperty = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    /**
     * Session given to attached entities; it stays null when only a DaoConfig is passed.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "GROUP_TERM";

    public GroupTermDao(DaoConfig config) {
        super(config);
    }

    public GroupTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that GroupTerm objects can be updated in place through this DAO.
        return true;
    }

    /**
     * Template for findByGroupId, created once inside synchronized(this).
     */
    private Query<GroupTerm> groupTermQuery;

    @Override
    public String getKey(GroupTerm entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(GroupTerm entity, long rowId) {
        // The key is the ID already on the entity, so rowId is not used.
        return keyAfterInsert(entity, rowId);
    }

    @Override
    public void readEntity(Cursor cursor, GroupTerm entity, int offset) {
        readGroupTermInto(cursor, entity, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupTerm entity) {
        bindGroupTerm(stmt, entity);
    }

    @Override
    protected void attachEntity(GroupTerm entity) {
        attachDaoSession(entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public GroupTerm readEntity(Cursor cursor, int offset) {
        return readGroupTerm(cursor, offset);
    }

    protected void bindGroupTerm(SQLiteStatement stmt, GroupTerm entity) {
        // Clearing first means each column skipped below for being null is written as SQL NULL
        // instead of a value from an earlier bind.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind indexes run one above the Properties ordinals: ID is index 1 and ordinal 0, and
            // ITEM_VALUE is index 4 and ordinal 3.
            stmt.bindString(1, id);
        }
        // The group ID is bound without a null check, so it must be set, because Android's
        // bindString rejects null.
        stmt.bindString(2, entity.getGroupId());

        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(3, itemKey);
        }

        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
        // The primitive long dates are always bound, at indexes 5 and 6.
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getModifyDate());
    }

    protected void attachDaoSession(GroupTerm entity) {
        super.attachEntity(entity);
        // The session stored at construction is set after the base attach.
        entity.__setDaoSession(daoSession);
    }

    public String readId(Cursor cursor, int offset) {
        // The ID is read at offset + 0, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public GroupTerm readGroupTerm(Cursor cursor, int offset) {
        // A creator registered for GroupTermDao supplies the instance when present; otherwise the
        // default constructor does.
        ModelCreator<GroupTerm> creator = ModelCreatorLookup.getCreator(GroupTermDao.class);
        GroupTerm entity = null;
        if (creator != null) {
            entity = creator.create();
        } else {
            entity = new GroupTerm();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // With offset 0, GROUP_ID is column 1 and MODIFY_DATE is column 5. The group ID is read
        // without a null check.
        entity.setGroupId(cursor.getString(offset + 1));
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        return entity;
    }

    public void readGroupTermInto(Cursor cursor, GroupTerm entity, int offset) {
        // Refills an existing GroupTerm from the same columns that readGroupTerm reads, so both
        // readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroupId(cursor.getString(offset + 1));
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
    }

    protected String keyAfterInsert(GroupTerm entity, long rowId) {
        return entity.getId();
    }

    public String keyOf(GroupTerm entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    public List<GroupTerm> findByGroupId(String groupId) {
        // The query is built once with a placeholder and bound per call.
        synchronized (this) {
            // Only the first caller builds the query, and later calls reuse the cached one.
            if (groupTermQuery == null) {
                QueryBuilder<GroupTerm> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.groupIdProperty.eq(null));
                groupTermQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands each thread a separate copy, so the setParameter below stays
        // local to this call's thread.
        Query<GroupTerm> query = groupTermQuery.forCurrentThread();
        // Parameter 0 is the placeholder made by eq(null). For example, findByGroupId("g1")
        // returns the rows whose GROUP_ID equals g1.
        query.setParameter(0, groupId);
        return query.list();
    }

}

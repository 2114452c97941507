/*
 * Reads and writes group rows in one table whose name has no default, so setTableName must supply
 * it before any query. Writes address a row by its text GId and return SQLite's new row id or
 * affected row count. queryAllGroups rebuilds each row into a GroupBean keyed by GId parsed as an
 * integer, and whether AppUtils reports a cloud mesh decides if GNetId is turned into a mesh group
 * for that bean.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tuya.smart.sdk.TuyaBlueMesh;

public class GroupTableDao {

    private String tableName;

    public void setTableName(String tableName) {
        // An empty or null name is ignored and the previous value, possibly still null, stays.
        if (!TextUtils.isEmpty(tableName)){
            this.tableName = tableName;
        }
    }

    /**
     * GScene holds the text that queryAllGroups decodes as the day-and-night config, and
     * GAlarmScene the text decoded as bound group ids; no check is made for an existing GId.
     */
    public synchronized long insertGroup(String gName, String gId, String gDevices, String gAlarm, String gScene, String groupIcon, String gNetId,String gAlarmScene) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GName", gName);
        values.put("GId", gId);
        values.put("GDevice", gDevices);
        values.put("GScene", gScene);
        values.put("GAlarm", gAlarm);
        values.put("GroupIcon", groupIcon);
        values.put("GAlarmScene",gAlarmScene);
        values.put("GNetId",gNetId);
        return db.insert(tableName, null, values);

    }

    public synchronized int deleteGroup(String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Returns how many rows with that GId were removed, zero if none.
        return db.delete(tableName, "GId=?", new String[]{id});
    }

    public synchronized int updateIcon(String id, String newIcon) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GroupIcon", newIcon);
        return db.update(tableName, values, "GId=?", new String[]{id});
    }

    public synchronized int updateName(String gName, String gId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GName", gName);
        return db.update(tableName, values, "GId=?", new String[]{gId});
    }

    public synchronized int updateAlarmScene(String ctrlKeyBind, String gId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GAlarmScene", ctrlKeyBind);
        return db.update(tableName, values, "GId=?", new String[]{gId});
    }

    /**
     * Overwrites the whole GDevice text; nothing merges it with the stored device list.
     */
    public synchronized int updateDevice(String newValue, String gId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GDevice", newValue);
        return db.update(tableName, values, "GId=?", new String[]{gId});
    }

    /**
     * 通过groupId查询group 的name
     * @param gId
     * @return
     */
    public synchronized String queryNameById(String gId){
        String mName = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(tableName, new String[]{"GName"}, "GId=? ", new String[]{gId}, null, null, null);
        // Only the first row with that GId is read; with no match the result is null.
        if (cursor.moveToNext()) {
            if (cursor.getColumnIndex("GName") < 0){
                return null;
            }
            mName = cursor.getString(cursor.getColumnIndex("GName"));
        }
        cursor.close();
        return mName;
    }

    public SparseArray<GroupBean> queryAllGroups() {
        SparseArray<GroupBean> mGroupArray = new SparseArray<>();
        // Returns an empty array instead of failing when DatabaseManager has not been initialised.
        if (DatabaseManager.getInstance() == null) return mGroupArray;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        // Indexes are looked up once from the full-row query and reused for every row.
        int id_column = cursor.getColumnIndex("GId");
        int name_column = cursor.getColumnIndex("GName");
        int groupIcon_column = cursor.getColumnIndex("GroupIcon");
        int scene_column = cursor.getColumnIndex("GScene");
        int alarm_column = cursor.getColumnIndex("GAlarm");
        int device_column = cursor.getColumnIndex("GDevice");
        int netId_column = cursor.getColumnIndex("GNetId");
        int ctrlkey_column = cursor.getColumnIndex("GAlarmScene");

        while (cursor.moveToNext()) {
            GroupBean group = new GroupBean();
            // GId and GroupIcon must both be numeric text; a null or non-numeric value throws and
            // aborts the whole scan. Rows with the same GId leave only the last one in the array.
            group.meshAddress = Integer.parseInt(cursor.getString(id_column));
            group.name = cursor.getString(name_column);
            group.icon = Integer.parseInt(cursor.getString(groupIcon_column));
            group.dayNight = DeviceDataJson.parseDayNightConfig(cursor.getString(scene_column));


            // GNetId is parsed only for a cloud mesh. It must then be a numeric
            // string, or the query throws.
            if (AppUtils.isCloudMesh()) {
                group.netId = Long.parseLong(cursor.getString(netId_column));
                group.meshGroup = TuyaBlueMesh.newMeshGroupInstance(group.netId);
            }

            // The alarm text is kept as stored, while the bound-group and device text are parsed
            // through DeviceDataJson.
            group.alarmText = cursor.getString(alarm_column);
            group.ctrlKeyBind = DeviceDataJson.parseGroupIds(cursor.getString(ctrlkey_column));
            group.deviceIds = DeviceDataJson.parseDeviceIds(cursor.getString(device_column));
            mGroupArray.put(group.meshAddress, group);
        }
        cursor.close();
        return mGroupArray;
    }

    public synchronized boolean hasGroupByName(String name) {
        boolean hasGroup = false;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(tableName, new String[]{"GId"}, "GName=? ", new String[]{name}, null, null, null);
        // True only when a row with that name exists and its GId parses as an integer other than
        // -1; non-numeric GId text throws.
        if (cursor.moveToNext()) {
            if (cursor.getColumnIndex("GId") < 0){
                return false;
            }
            int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("GId")));
            cursor.close();
            if (id != -1) {
                hasGroup = true;
            }
        }
        return hasGroup;
    }

}

/*
 * Reads and writes mesh rows in a per-user mesh table whose name setTableName must provide before
 * any call. A row is keyed by its account column, which holds the mesh name. queryAllMeshes maps
 * every row to a Mesh keyed by that name, parsing the stored gateway text through DeviceDataJson
 * and stripping a verify code from the shown name.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braralor.meshlamp.model.Mesh;

import java.util.HashMap;
import java.util.Map;

public class MeshTableDao {

    private String tableName;

    public void setTableName(String tableName) {
        // Unlike the device and group DAOs, this setter stores null or empty names as given.
        this.tableName = tableName;
    }

    public synchronized long insertMesh(String account, String password, String factory_name, String factory_password,
                                        String table_time, String deviceTableName, String groupTableName, String gatewayId,
                                        String custom_data, String meshSceneData, String meshAlarmData, String meshNetId) {
        // custom_data goes into the color_lump column; SQLite returns the new row id or -1 when
        // the insert fails, and nothing prevents two rows with the same account.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("factory_name", factory_name);
        values.put("factory_password", factory_password);
        values.put("table_time", table_time);
        values.put("device_table_name", deviceTableName);
        values.put("group_table_name", groupTableName);
        values.put("gatewayId", gatewayId);
        values.put("color_lump", custom_data);
        values.put("mesh_scene_data", meshSceneData);
        values.put("mesh_alarm_data", meshAlarmData);
        values.put("net_id",meshNetId);
        return db.insert(tableName, null, values);
    }

    /**
     * 根据account 删除记录
     */
    public synchronized int deleteMesh(String account) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Matches on account, so every row for that mesh name is removed; returns the count.
        return db.delete(tableName, "account=?", new String[]{account});
    }

    /**
     * 更新alarm 数据
     */
    public synchronized int updateAlarmData(String account, String alarmData) {
        // Returns how many rows changed, zero when no row has that account.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("mesh_alarm_data", alarmData);
        return db.update(tableName, values, "account=?", new String[]{account});
    }

    /**
     * 更新gatewayId
     */
    public synchronized int updateGatewayId(String account, String gatewayId) {
        // Stores the gateway text as given; queryAllMeshes parses it on read.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("gatewayId", gatewayId);
        return db.update(tableName, values, "account=?", new String[]{account});
    }

    /**
     * 查询所有表 并封装成mesh 返回
     * @return
     */
    public synchronized Map<String, Mesh> queryAllMeshes() {
        Map<String, Mesh> meshMap = new HashMap<>();
        // Returns an empty map instead of failing when DatabaseManager has not been initialised.
        if (DatabaseManager.getInstance() == null) return meshMap;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        int account_id = cursor.getColumnIndex("account");
        int password_id = cursor.getColumnIndex("password");
        int factory_name_id = cursor.getColumnIndex("factory_name");
        int factory_password_id = cursor.getColumnIndex("factory_password");
        int table_time_id = cursor.getColumnIndex("table_time");
        int device_table_id = cursor.getColumnIndex("device_table_name");
        int group_table_id = cursor.getColumnIndex("group_table_name");
        int gatewayId_id = cursor.getColumnIndex("gatewayId");
        cursor.getColumnIndex("color_lump");
        cursor.getColumnIndex("Sid");
        int alarmData_id = cursor.getColumnIndex("mesh_alarm_data");
        int mesh_net_index = cursor.getColumnIndex("net_id");
        while (cursor.moveToNext()) {
            Mesh mesh = new Mesh();
            mesh.name = cursor.getString(account_id);
            // The built-in Fulife mesh shows its name unchanged; any other name passes through
            // MeshNameCodec to drop a verify code before display.
            if ("Fulife".equals(mesh.name)){
                mesh.showName = "Fulife";
            } else {
                mesh.showName = MeshNameCodec.stripVerifyCode(mesh.name);
            }
            mesh.password = cursor.getString(password_id);
            mesh.factoryName = cursor.getString(factory_name_id);
            mesh.factoryPassword = cursor.getString(factory_password_id);
            mesh.createTime = cursor.getString(table_time_id);
            mesh.deviceTable = cursor.getString(device_table_id);
            mesh.groupTable = cursor.getString(group_table_id);
            mesh.netId = cursor.getString(mesh_net_index);
            // Alarm text is kept raw, while gateway text is parsed into gateway data.
            String alarmData = cursor.getString(alarmData_id);
            mesh.mAlarmStr = alarmData;
            String gatewayStr = cursor.getString(gatewayId_id);
            mesh.gatewayData = DeviceDataJson.parseGateways(gatewayStr);
            // Rows sharing an account collapse to the last one read, since put replaces the
            // earlier entry.
            meshMap.put(mesh.name, mesh);
        }
        cursor.close();
        return meshMap;
    }

}

/*
 * Creates and drops the device, group and scene tables of each mesh and records each mesh in the
 * current mesh table through the mesh DAO, which must already target that table. Table names are a
 * one-letter prefix followed by the logged-in account and the mesh name, each turned into text by
 * ByteHexEncoder, so one mesh name gives separate tables for separate accounts.
 */
package com.tuya.smart.common;

import android.os.SystemClock;
import android.text.TextUtils;

public class MeshTableManager {

    private static MeshTableManager instance;

    private MeshTableManager() {

    }

    /**
     * Creates the single instance on first call; the constructor is private, so this is the only
     * way to obtain one.
     */
    public static MeshTableManager getInstance() {
        if(instance == null) {
            synchronized(MeshTableManager.class) {
                if(instance == null) {
                    instance = new MeshTableManager();
                }
            }
        }
        return instance;
    }

    /**
     * 创建 Fuflie 表
     * @return
     */
    public long insertFulifeMesh() {
        // Records the built-in Fulife mesh and creates its tables; the scene table name is passed
        // in the slot insertMesh stores as mesh_scene_data.
        long result = AppContext.getMeshDao().insertMesh("Fulife", "2846", "Fulife", "2846", Long.toString(SystemClock.currentThreadTimeMillis()),
                deviceTableName("Fulife"), groupTableName("Fulife"), "", "", sceneTableName("Fulife"), "", ""); // inserting into database.
        createTables("Fulife");
        return result;
    }

    /**
     *  创建 mesh
     * @param ipName
     * @param psd
     * @return
     */
    public long insertMesh(String userName, String ipName, String psd ,String meshId) {
        // The stored account is ipName, but the tables are named from userName, so the two can
        // differ; the factory name is fixed to Fulife.
        long result = AppContext.getMeshDao().insertMesh(ipName, psd, "Fulife", "2846", Long.toString(SystemClock.currentThreadTimeMillis()),
                deviceTableName(userName), groupTableName(userName), "", "", sceneTableName(userName), "",meshId); // inserting into database.
        createTables(userName);
        return result;
    }

    /*
      table name
     */
    public String deviceTableName(String meshName){
        // With an empty account this is D followed only by the encoded mesh name, because
        // encodeName contributes nothing for it.
        return "D" + encodeName(PrefsStore.getUserAccount()) + encodeName(meshName);
    }

    public String sceneTableName(String meshName){
        return "S" + encodeName(PrefsStore.getUserAccount()) + encodeName(meshName);
    }

    public String meshTableName(String meshName){
        return "M" + encodeName(PrefsStore.getUserAccount()) + encodeName(meshName);
    }

    private String encodeName(String userName) {
        // Null or empty input yields an empty part; other input is encoded from its bytes in the
        // platform's default charset.
        if(TextUtils.isEmpty(userName)) {
            return "";
        } else {
            return ByteHexEncoder.encode(userName.getBytes());
        }
    }

    public String groupTableName(String meshName){
        return "G" + encodeName(PrefsStore.getUserAccount()) + encodeName(meshName);
    }

    /**
     * 删除表
     * @param meshName
     */
    public void dropTables(String meshName){
        // Without if exists, a missing table makes execSQL throw, and tables after it in this
        // order stay in place.
        String dropDeviceTable = "drop  table " + deviceTableName(meshName);
        String dropGroupTable =  "drop  table  " + groupTableName(meshName);
        String dropSceneTable  = "drop  table  " + sceneTableName(meshName);
        DatabaseManager.getInstance().getDatabase().execSQL(dropDeviceTable);
        DatabaseManager.getInstance().getDatabase().execSQL(dropGroupTable);
        DatabaseManager.getInstance().getDatabase().execSQL(dropSceneTable);
    }

    /*
    创建表
     */
    private void createTables(String meshName) {
        // Column names here must match those DeviceDao and GroupTableDao read and write; if not
        // exists keeps an existing mesh's rows when its tables are created again.
        String createDeviceTableSql ="create table if not exists "+deviceTableName(meshName)+" (_id integer primary key autoincrement," +
                " dayandnight text," +
                " name varchar," +
                " id varchar," +
                " NetId varchar," +"" +
                " Net_pid varchar," +
                " type varchar," +
                " macaddress integer," +
                " changevalue varchar," +
                " grouptext text," +
                " alarmtext text," +
                " scenetext text," +
                " red integer," +
                " firmware varchar," +
                " green integer," +
                " blue integer," +
                " warm integer," +
                " cold integer," +
                " brightness integer );";

        String createGroupTableSql ="create table if not exists "+ groupTableName(meshName)+" (_id integer primary key autoincrement, " +
                "GAlarmScene text," +
                "GScene text," +
                "GAlarm text," +
                "GroupIcon text," +
                "GName varchar," +
                "GNetId varchar," +
                "GId varchar," +
                "GDevice text);";

        String createSceneTableSql ="create table if not exists "+sceneTableName(meshName)+" (_id integer primary key autoincrement, " +
                "SSub_id text," +
                "Sname varchar," +
                "Sid text," +
                "Scehasbeenset integer," +
                "Sred integer," +
                "Sceneluminance integer," +
                "Sgreen integer," +
                "Swarm integer," +
                "Scool integer," +
                "Sisopen integer," +
                "Sblue integer);";

        DatabaseManager.getInstance().getDatabase().execSQL(createDeviceTableSql);
        DatabaseManager.getInstance().getDatabase().execSQL(createGroupTableSql);
        DatabaseManager.getInstance().getDatabase().execSQL(createSceneTableSql);
    }

}

package com.tuya.smart.common;

import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Builds the table names for a mesh and creates or drops its device, group and scene tables.
 */
public class MeshTableManager {

    private static MeshTableManager instance;

    private MeshTableManager() {

    }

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
        // currentThreadTimeMillis is the CPU time of the current thread, not wall-clock time, so
        // table_time is not a creation date.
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
        // The row is stored under ipName, while the table names come from userName. dropTables
        // later builds names from the stored name, so both must be the same for the drop to match.
        long result = AppContext.getMeshDao().insertMesh(ipName, psd, "Fulife", "2846", Long.toString(SystemClock.currentThreadTimeMillis()),
                deviceTableName(userName), groupTableName(userName), "", "", sceneTableName(userName), "",meshId); // inserting into database.
        createTables(userName);
        return result;
    }

    /*
      table name
     */
    public String deviceTableName(String ip){
        // Table names are a one-letter prefix followed by the hex of the account and of the name.
        // For example, account "ab" and name "c" give "D" + "6162" + "63" = "D616263" if the
        // encoder gives lowercase hex.
        String da =  "D" + encodeName(PrefsStore.getUserAccount()) + encodeName(ip);
        return da;
    }

    public String sceneTableName(String ip){
        String ss =  "S" + encodeName(PrefsStore.getUserAccount()) + encodeName(ip);
        return ss ;
    }

    public String meshTableName(String ip){
        String mn =  "M" + encodeName(PrefsStore.getUserAccount()) + encodeName(ip);
        return mn ;
    }

    private String encodeName(String userName) {
        if(TextUtils.isEmpty(userName)) {
            return "";
        } else {
            // getBytes uses the platform default charset, so the same name must always encode with
            // that charset to map to the same tables.
            byte[] byteSrc = userName.getBytes();
            String hexString = ByteHexEncoder.encode(byteSrc);
            return hexString;
        }
    }

    public String groupTableName(String ip){
        String gn =  "G" + encodeName(PrefsStore.getUserAccount()) + encodeName(ip);
        return gn;
    }

    /**
     * 删除表
     * @param iPsd
     */
    public void dropTables(String iPsd){
        // There is no "if exists", so a missing table makes execSQL throw and skips the drops that
        // follow.
        String dropDeviceTable = "drop  table " + deviceTableName(iPsd);
        String dropGroupTable =  "drop  table  " + groupTableName(iPsd);
        String dropSceneTable  = "drop  table  " + sceneTableName(iPsd);
        DatabaseManager.getInstance().getDatabase().execSQL(dropDeviceTable);
        DatabaseManager.getInstance().getDatabase().execSQL(dropGroupTable);
        DatabaseManager.getInstance().getDatabase().execSQL(dropSceneTable);
    }

    /*
    创建表
     */
    private void createTables(String ip) {
        // Each table is created only if missing, so calling this again keeps any existing rows.
        String mCreateDeviceTaBLESQL ="create table if not exists "+deviceTableName(ip)+" (_id integer primary key autoincrement," +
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

        String mCreateGroupTableSQL ="create table if not exists "+ groupTableName(ip)+" (_id integer primary key autoincrement, " +
                "GAlarmScene text," +
                "GScene text," +
                "GAlarm text," +
                "GroupIcon text," +
                "GName varchar," +
                "GNetId varchar," +
                "GId varchar," +
                "GDevice text);";

        String mCreateSceneTableSQL ="create table if not exists "+sceneTableName(ip)+" (_id integer primary key autoincrement, " +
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

        DatabaseManager.getInstance().getDatabase().execSQL(mCreateDeviceTaBLESQL);
        DatabaseManager.getInstance().getDatabase().execSQL(mCreateGroupTableSQL);
        DatabaseManager.getInstance().getDatabase().execSQL(mCreateSceneTableSQL);
    }

}

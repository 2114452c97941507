/*
 * Reads and writes device rows in one table, named DFulife until setTableName picks another. Every
 * method but setTableName is synchronized on the DAO and takes the shared database from
 * DatabaseManager, so init must have run first or the call fails on a null instance. Writes
 * address a row by its text id column. queryAllDevices rebuilds each row into a DeviceBean keyed
 * by that id parsed as an integer, decoding the day-and-night and alarm text through
 * DeviceDataJson.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

public class DeviceDao {

    private String tableName = "DFulife";

    public void setTableName(String tableName) {
        // An empty or null name is ignored, so the previously selected table stays in use.
        if (!TextUtils.isEmpty(tableName)){
            this.tableName = tableName;
        }
    }

    /**
     * Stores one row with no check for an existing id, so repeated calls add duplicate rows; the
     * cool argument lands in the cold column, and SQLite's insert returns the new row id or -1
     * when it fails.
     */
    public synchronized long insertDevice(String deviceName, String id, String sceneText, String groupText, int red, int green,
                                          int blue, int warm, int cool, String type, String alarmText,
                                          int brightness, String firmware, String macAddress, String dayHasbeenset,
                                          String tuya_net_id_text, String net_pid_text) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put("name", deviceName);
        values.put("id", id);
        values.put("type", type);
        values.put("red", red);
        values.put("green", green);
        values.put("warm", warm);
        values.put("cold", cool);
        values.put("blue", blue);
        values.put("grouptext", groupText);
        values.put("scenetext", sceneText);
        values.put("alarmtext", alarmText);
        values.put("firmware", firmware);
        values.put("brightness",brightness);
        values.put("macaddress",macAddress);
        values.put("dayandnight",dayHasbeenset);
        values.put("NetId",tuya_net_id_text);
        values.put("Net_pid",net_pid_text);
        return db.insert(tableName, null, values);
    }

    public synchronized int deleteDevice(String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Returns how many rows were removed; zero when no row has that id.
        return db.delete(tableName, "id=?", new String[]{id});
    }

    /**
     * Like the other update methods, returns the number of rows whose id matched, so zero signals
     * an unknown id.
     */
    public synchronized int updateName(String newName, String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("name", newName);
        return db.update(tableName, values, "id=?", new String[]{id});
    }

    public synchronized int updateDayAndNight(String id, String dayNight) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("dayandnight", dayNight);
        return db.update(tableName, values, "id=?", new String[]{id});
    }

    public synchronized int updateAlarmText(String newAlarm, String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("alarmtext", newAlarm);
        return db.update(tableName, values, "id=?", new String[]{id});
    }

    /**
     * Type and name change in one update statement, so both land in the same write.
     */
    public synchronized int updateType(String newType, String newClearName, String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("type", newType);
        values.put("name", newClearName);
        return db.update(tableName, values, "id=?", new String[]{id});
    }

    public synchronized String queryIdByNetId(String tuya_net_id) {
        String id = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(tableName, new String[]{"id"}, "NetId=? ",
                new String[]{tuya_net_id}, null, null, null);

        // Only the first matching row is read, so if several rows share a NetId the result depends
        // on SQLite's row order; with no match the method returns null.
        if (cursor.moveToNext()) {
            if (cursor.getColumnIndex("id") < 0){
                return null;
            }
            id = cursor.getString(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return id;
    }

    /**
     * 根据name 查询是否设备
     * @param deviceName
     * @return
     */
    public synchronized boolean hasDeviceByName(String deviceName) {
        boolean hasDevice = false;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(tableName, new String[]{"id" }, "name=? ", new String[]{deviceName}, null, null, null);
        if (cursor.moveToNext()) {
            if (cursor.getColumnIndex("id") < 0){
                return false;
            }
            String dId = cursor.getString(cursor.getColumnIndex("id"));
            // The id text must parse as an integer or this throws NumberFormatException; the
            // result is true only for a matching row whose id is not -1.
            int id = Integer.parseInt(dId);
            cursor.close();
            if (id != -1) {
                hasDevice = true;
            }
        }
        return hasDevice;
    }


    public synchronized SparseArray<DeviceBean> queryAllDevices() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        SparseArray<DeviceBean> mDeviceArray = new SparseArray<>();
        if (cursor != null) {
            // Column indexes are resolved once before the loop and reused for every row.
            int nameColumn = cursor.getColumnIndex("name");
            int typeColumn = cursor.getColumnIndex("type");
            int id_column = cursor.getColumnIndex("id");
            int red_column = cursor.getColumnIndex("red");
            int blue_column = cursor.getColumnIndex("blue");
            int green_column = cursor.getColumnIndex("green");
            int cold_column = cursor.getColumnIndex("cold");
            int warm_column = cursor.getColumnIndex("warm");
            int brightness_column = cursor.getColumnIndex("brightness");
            int firmware_column = cursor.getColumnIndex("firmware");
            int day_and_night_column = cursor.getColumnIndex("dayandnight");
            int alarm_text_column = cursor.getColumnIndex("alarmtext");
            int tuya_net_id_column = cursor.getColumnIndex("NetId");
            int net_pid_column = cursor.getColumnIndex("Net_pid");


            // An empty table skips the loop and returns an empty array.
            while (cursor.moveToNext()) {
                String deviceName = cursor.getString(nameColumn);
                String devId = cursor.getString(id_column);
                String type = cursor.getString(typeColumn);
                cursor.getString(cursor.getColumnIndex("scenetext"));
                cursor.getString(cursor.getColumnIndex("grouptext"));
                String alarm_text = cursor.getString(alarm_text_column);
                String day_and_night_text = cursor.getString(day_and_night_column);
                String net_pid = cursor.getString(net_pid_column);
                String tuya_net_id = cursor.getString(tuya_net_id_column);
                int mRed = cursor.getInt(red_column);
                int mBlue = cursor.getInt(blue_column);
                int mGreen = cursor.getInt(green_column);
                int mWarm = cursor.getInt(warm_column);
                int mCool = cursor.getInt(cold_column);
                int mBrightness = cursor.getInt(brightness_column);
                String mDevFirmware = cursor.getString(firmware_column);

                DeviceBean device = new DeviceBean();
                // A null or non-numeric id throws here and aborts the whole query; rows sharing an
                // id leave only the last one in the array, since put replaces the earlier entry.
                device.meshAddress = Integer.parseInt(devId);
                device.name = deviceName;
                device.red = mRed;
                device.blue = mBlue;
                device.green = mGreen;
                device.warm = mWarm;
                device.cold = mCool;
                device.brightness = mBrightness;
                device.firmware = mDevFirmware;
                device.netId = tuya_net_id;
                device.pid = net_pid;
                device.dayNight = DeviceDataJson.parseDayNightConfig(day_and_night_text);
                device.alarms = DeviceDataJson.parseAlarms(alarm_text);
                int iType;
                // A missing type, or the literal text type, falls back to 41215; any other value
                // must parse as an integer, so stored text 7 gives type 7.
                if (TextUtils.isEmpty(type) || type.equals("type")){
                    iType = 41215;
                }else {
                    iType = Integer.parseInt(type);
                }
                device.type = iType;
                // init is called only after every field, type included, has been set.
                device.init();
                mDeviceArray.put(device.meshAddress, device);
            }
            cursor.close();
        }
        return mDeviceArray;
    }


}

package com.tuya.smart.common;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state: caches of the current mesh, open activities, the table DAOs and the colour-slot
 * tables. The single instance (getMeshController) is the mesh controller: current mesh, state,
 * group alarms and deleted lamps.
 */
public class AppContext {

    /** Voice prompts on (voice_set/voice_switch). */
    public static boolean voiceSwitch;
    /** Cloud mesh of the current mesh; null in local mode and after logout. */
    public static ITuyaBlueMesh blueMesh;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /** While true MainActivity leaves its progress bar alone. */
    public static boolean keepProgress;
    public static LitecrystalApplication application;
    /** The application as context and event bus. */
    public static LitecrystalApplication context = LitecrystalApplication.getApp();
    /** Lamps by mesh address; null until reloadDevices. */
    public static SparseArray<DeviceBean> meshDevices;
    /** Groups by group address; null until reloadGroups. */
    public static SparseArray<GroupBean> meshGroups;
    /** Meshes by name. */
    public static Map<String, Mesh> meshMap;
    /** Open activities by simple class name. */
    public static Map<String, BaseActivity> activities = new HashMap<>();
    /** The enable-Bluetooth prompt was shown. */
    public static boolean bluetoothPrompted;
    /**
     * Static and shared; null until assigned, and isMeshUnset treats null as unset.
     */
    public static Mesh currentMesh;
    public static Config config = new Config();

    /** Colour-slot views of fragment_device_ctrl and fragment_device_ctrl_four. */
    public static int[] ctrlImageIds = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4,
            R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7};
    /**
     * Same order as ctrlImageIds: entry i labels slot i.
     */
    public static int[] ctrlTextIds = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4,
            R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7};
    /** Colour-slot views of fragment_device_three_ctrl. */
    public static int[] rgbImageIds = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4,
            R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7, R.id.iv_ctrl_8};
    /**
     * Same order as rgbImageIds, eight entries: entry i labels slot i.
     */
    public static int[] rgbTextIds = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4,
            R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7, R.id.tv_ctrl_8};
    /** Icons and labels of the colour slots. */
    public static int[] colorIconIds = {R.drawable.icon_color_red, R.drawable.icon_color_orange,
            R.drawable.icon_color_yellow, R.drawable.icon_color_green, R.drawable.icon_color_cyan,
            R.drawable.icon_color_blue, R.drawable.icon_color_purple};
    /**
     * Index for index with colorIconIds.
     */
    public static int[] labelIds = {R.string.color_red, R.string.color_orange, R.string.color_yellow,
            R.string.color_green, R.string.color_cyan, R.string.color_blue, R.string.color_purple};
    /** Icons and labels of the white slots, warm to cold. */
    public static int[] warmIconIds = {R.drawable.icon_temperature_3000k, R.drawable.icon_temperature_3500k,
            R.drawable.icon_temperature_4000k, R.drawable.icon_temperature_4500k, R.drawable.icon_temperature_4800k,
            R.drawable.icon_temperature_5000k, R.drawable.icon_temperature_5500k};
    /**
     * Index for index with warmIconIds, 3000 K first.
     */
    public static int[] warmLabelIds = {R.string.temperature_3000k, R.string.temperature_3500k,
            R.string.temperature_4000k, R.string.temperature_4500k, R.string.temperature_4800k,
            R.string.temperature_5000k, R.string.temperature_5500k};
    /** Default cold level (0..1) of the white slots. */
    public static double[][] defaultColors = {{0.0, 1 / 6.0, 2 / 6.0, 3 / 6.0, 4 / 6.0, 5 / 6.0, 1.0}};

    /**
     * The DAOs are created once with the class and shared by every caller.
     */
    private static final DeviceDao deviceDao = new DeviceDao();
    private static final MeshTableDao meshDao = new MeshTableDao();
    private static final GroupTableDao groupDao = new GroupTableDao();
    private static final UserDao userDao = new UserDao();
    private static final AppContext meshController = new AppContext();

    /** Music player settings. */
    public static class Config {
        public List<String> userScanDir = new ArrayList<>();
        public int musicLoopMode;
    }

    /**
     * Last value passed to setState; getCurrentMeshId returns this same value.
     */
    private int state;
    /**
     * Starts empty, not null; setAlarms replaces the whole array.
     */
    private SparseArray<AlarmBean> alarms = new SparseArray<>();
    /**
     * Mesh addresses of deleted lamps, each stored once; nothing in this class removes an entry.
     */
    private List<Integer> deletedDevices = new ArrayList<>();

    public static AppContext getMeshController() {
        return meshController;
    }

    public static DeviceDao getDeviceTable() {
        return deviceDao;
    }

    public static MeshTableDao getMeshDao() {
        return meshDao;
    }

    public static GroupTableDao getGroupTable() {
        return groupDao;
    }

    public static UserDao getUserDao() {
        return userDao;
    }

    public static SQLiteOpenHelper createDatabaseHelper(Context context) {
        // Each call builds a new helper; the caller owns it and closes it.
        return new MeshDatabaseHelper(context);
    }

    public static void addActivity(BaseActivity activity, String name) {
        // A second activity with the same name replaces the first.
        activities.put(name, activity);
    }

    public static void removeActivity(String name) {
        // Removes by name only, so it also drops a newer activity registered under that name.
        activities.remove(name);
    }

    /** Saves the colour presets of a preset type (0..6). */
    public static void setColorLumpSparse(SparseArray<ColorLumpBean> colorLumps, int type) {
        // Serialised before the switch, so a type outside 0..6 builds the JSON but saves nothing.
        String data = DeviceDataJson.colorLumpsToJson(colorLumps);
        switch (type) {
            case 0:
                PrefsStore.setColorLumpOneW(data);
                break;
            case 1:
                PrefsStore.setColorLumpOneC(data);
                break;
            case 2:
                PrefsStore.setColorLumpTwo(data);
                break;
            case 3:
                PrefsStore.setColorLumpThree(data);
                break;
            case 4:
                PrefsStore.setColorLumpFourW(data);
                break;
            case 5:
                PrefsStore.setColorLumpFourC(data);
                break;
            case 6:
                PrefsStore.setColorLumpFive(data);
                break;
        }
    }

    /** Loads the colour presets of a preset type (0..6), keyed by slot id. */
    public static SparseArray<ColorLumpBean> getColorLumpSparse(int type) {
        // Stays null for a type outside 0..6, and parseColorLumps then gets null.
        String data = null;
        switch (type) {
            case 0:
                data = PrefsStore.getColorLumpOneW();
                break;
            case 1:
                data = PrefsStore.getColorLumpOneC();
                break;
            case 2:
                data = PrefsStore.getColorLumpTwo();
                break;
            case 3:
                data = PrefsStore.getColorLumpThree();
                break;
            case 4:
                data = PrefsStore.getColorLumpFourW();
                break;
            case 5:
                data = PrefsStore.getColorLumpFourC();
                break;
            case 6:
                data = PrefsStore.getColorLumpFive();
                break;
        }
        return DeviceDataJson.parseColorLumps(data);
    }

    /** -1 marks a fresh process (set by the Application), 2 that the launcher ran. */
    public void setState(int state) {
        // Stored before the check, so getCurrentMeshId already returns -1 once the fresh-process
        // mark is set.
        this.state = state;
        if (state == -1) {
            // A fresh process publishes a new Application.
            context = LitecrystalApplication.getApp();
        }
    }

    public int getCurrentMeshId() {
        return state;
    }

    public void setCurrentMesh(Mesh mesh) {
        currentMesh = mesh;
    }

    public Mesh getCurrentMesh() {
        return currentMesh;
    }

    /** Alarms of the current mesh's groups. */
    public void setAlarms(SparseArray<AlarmBean> alarms) {
        this.alarms = alarms;
    }

    public SparseArray<AlarmBean> getAlarms() {
        return alarms;
    }

    public void reloadDevices() {
        // Replaces the whole cache with a new query result; references to the old array no longer
        // see updates made through meshDevices.
        meshDevices = deviceDao.queryAllDevices();
    }

    public void reloadGroups() {
        meshGroups = groupDao.queryAllGroups();
    }

    /** The mesh went offline: every cached lamp is offline. */
    public void onMeshOffline() {
        // Nothing is cached before the first reloadDevices.
        if (meshDevices == null) {
            return;
        }
        for (int i = 0; i < meshDevices.size(); i++) {
            // Only the cached objects change; nothing is written to the device table.
            meshDevices.valueAt(i).status = ConnectionStatus.OFFLINE;
        }
    }

    /** A lamp was deleted; it is kicked again if it shows up online. */
    public void removeDevice(int meshAddress) {
        // contains boxes the address and compares with equals, so addresses above 127 still match.
        if (!deletedDevices.contains(meshAddress)) {
            deletedDevices.add(meshAddress);
        }
    }

    public boolean isDeletedDevice(int meshAddress) {
        return deletedDevices.contains(meshAddress);
    }

    public void kickDeletedDevice(int meshAddress) {
        // Only asks the lamp for its status; the deleted list is left as is.
        DeviceCommander.sendRequestStatus(meshAddress);
    }

    /** True when the current mesh has no name or password to log in with. */
    public boolean isMeshUnset() {
        return currentMesh == null || TextUtils.isEmpty(currentMesh.name) || TextUtils.isEmpty(currentMesh.password);
    }

    /** Titles of the home list rows: groups, then lamps. */
    public List<String> getRowTitles() {
        List<String> titles = new ArrayList<>();
        // Read through the shared application context, so the titles follow its current locale.
        titles.add(context.getString(R.string.group_title));
        titles.add(context.getString(R.string.device_title));
        return titles;
    }
}

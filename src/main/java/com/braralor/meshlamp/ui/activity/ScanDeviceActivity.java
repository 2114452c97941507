/*
 * Adds new lamps one at a time, driven by light-service events. startScan looks for lamps that
 * advertise the factory mesh name. performed queues each new mac and reacts to status changes of
 * the lamp in progress. nextDevice starts the next connect or, once the queue is empty and the
 * scan has ended, shows the count and the rescan button. mCurrDevice, mNewAddress and mScanEnded
 * are the shared state: status events are ignored while mCurrDevice is null, and a lamp leaves the
 * queue only when no other is in progress.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.CryptoUtils;
import com.tuya.smart.common.DayNightConfig;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.LeScanEvent;
import com.tuya.smart.common.ScanParams;
import com.tuya.smart.common.ScanParamsFactory;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Adds new lamps to the current mesh. Lamps still in the factory mesh are found by a scan; each
 * in turn is connected, logged in with the factory name and password, and given a free address
 * and the current mesh's name and password. It is then stored in the device table, registered
 * with the cloud in cloud mode, and listed on this screen.
 */
public class ScanDeviceActivity extends BaseActivity implements EventListener<String> {
    // Light-service statuses of a mesh update (the OTA ones are 50..52).
    private static final int STATUS_UPDATE_MESH_COMPLETED = 10;
    private static final int STATUS_UPDATE_MESH_FAILURE = 11;
    private LitecrystalApplication mApplication;
    private Mesh mMesh;
    private TextView mTvStatus;
    private TextView mTvRescan;
    private final LinkedList<DeviceInfo> mFoundDevices = new LinkedList<>();
    /**
     * Macs queued so far; it is never cleared, so a later rescan in the same activity does not
     * queue a lamp that was already seen.
     */
    private final List<String> mSeenMacs = new ArrayList<>();
    private final List<DeviceBean> mAddedDevices = new ArrayList<>();
    private AddedAdapter mAdapter = new AddedAdapter();
    /**
     * The lamp being paired, or null when none is; while it is set, nextDevice starts nothing else
     * and status events refer to this lamp.
     */
    private DeviceInfo mCurrDevice;
    /**
     * Address picked for mCurrDevice before it is connected; the same value goes to updateMesh and
     * then to onDeviceAdded.
     */
    private int mNewAddress;
    private boolean mScanEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        mApplication = (LitecrystalApplication) getApplication();
        mMesh = AppContext.getMeshController().getCurrentMesh();
        mTvStatus = (TextView) findViewById(R.id.scan_device_status);
        mTvRescan = (TextView) findViewById(R.id.scan_device_rescan);
        ((ListView) findViewById(R.id.scan_device_list)).setAdapter(mAdapter);
        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        // All four events arrive in performed; they are registered before the first scan and
        // removed in onDestroy.
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        startScan();
    }

    private void startScan() {
        mScanEnded = false;
        mTvRescan.setVisibility(View.GONE);
        mTvStatus.setText(getString(R.string.scan_device_searching));
        // idleMode(true) is called before each scan and each connect, again when the run ends, and
        // in onDestroy.
        TelinkLightService.Instance().idleMode(true);
        ScanParams params = ScanParamsFactory.create();
        // Only lamps still using the factory mesh name are reported; the timeout of 15 ends the
        // scan with one of the end events that performed handles.
        params.setMeshName(mMesh.factoryName);
        params.setTimeout(15);
        TelinkLightService.Instance().startScan(params);
    }

    @Override
    public void performed(Event<String> event) {
        if (event instanceof LeScanEvent) {
            switch (event.getType()) {
                case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                    DeviceInfo deviceInfo = ((LeScanEvent) event).getDeviceInfo();
                    // A mac already seen is dropped, so repeated reports of one lamp queue it only
                    // once.
                    if (!mSeenMacs.contains(deviceInfo.macAddress)) {
                        mSeenMacs.add(deviceInfo.macAddress);
                        mFoundDevices.add(deviceInfo);
                        nextDevice();
                    }
                    break;
                default:
                    // Timeout and completed both mean no more lamps will be reported; nextDevice
                    // then sums up if nothing is queued or in progress.
                    mScanEnded = true;
                    nextDevice();
                    break;
            }
        } else if (event instanceof DeviceEvent && mCurrDevice != null) {
            DeviceInfo deviceInfo = ((DeviceEvent) event).getArgs();
            // The statuses of mCurrDevice are handled in sequence: 1 leads to the login, 3 to the
            // mesh update, 10 records the lamp, and 4 or 11 abandon it; any other value is
            // ignored.
            switch (deviceInfo.status) {
                case 1:
                    // Connected: the lamp still answers to the factory name and password.
                    TelinkLightService.Instance().login(CryptoUtils.padToLength(mMesh.factoryName, 16),
                            CryptoUtils.padToLength(mMesh.factoryPassword, 16));
                    break;
                case 3:
                    // The lamp gets mNewAddress with the current mesh's name and password, each
                    // padded to 16 like the factory pair above.
                    TelinkLightService.Instance().updateMesh(mNewAddress,
                            CryptoUtils.padToLength(mMesh.name, 16), CryptoUtils.padToLength(mMesh.password, 16));
                    break;
                case STATUS_UPDATE_MESH_COMPLETED:
                    // onDeviceAdded puts the lamp into AppContext.meshDevices before nextDevice
                    // runs, so the next address is picked with this one already taken.
                    onDeviceAdded(mCurrDevice, mNewAddress);
                    mCurrDevice = null;
                    nextDevice();
                    break;
                case 4:
                case STATUS_UPDATE_MESH_FAILURE:
                    // A failed lamp is dropped without a retry; its address is not recorded, so
                    // the next lamp can be given the same one.
                    mCurrDevice = null;
                    nextDevice();
                    break;
            }
        }
    }

    /** Takes the next found lamp, one at a time; when none is left and the scan ended, sums up. */
    private void nextDevice() {
        // One lamp at a time: while one is in progress, newly found lamps wait in the queue.
        if (mCurrDevice != null) {
            return;
        }
        if (mFoundDevices.isEmpty()) {
            // An empty queue before the scan has ended means more lamps may still come, so nothing
            // is shown yet.
            if (mScanEnded) {
                TelinkLightService.Instance().idleMode(true);
                mTvStatus.setText(getString(R.string.scan_device_done, mAddedDevices.size()));
                mTvRescan.setVisibility(View.VISIBLE);
            }
            return;
        }
        // -1 means no free address is left; the queue is dropped, and the recursive call then
        // finds it empty with the scan ended and shows the summary.
        mNewAddress = AppUtils.nextFreeId(AppContext.meshDevices);
        if (mNewAddress == -1) {
            mFoundDevices.clear();
            mScanEnded = true;
            nextDevice();
            return;
        }
        // Example: the scan reports A, then B while A is being paired. B waits, A completes, and
        // nextDevice takes B with a fresh address; after B, the empty queue with mScanEnded set
        // shows 2 added lamps.
        mCurrDevice = mFoundDevices.removeFirst();
        // Connecting ends the scan, so no end event follows; the lamps found so far are the lot.
        mScanEnded = true;
        // The outcome of connect arrives later as status events in performed.
        TelinkLightService.Instance().idleMode(true);
        TelinkLightService.Instance().connect(mCurrDevice.macAddress, 10);
    }

    private void onDeviceAdded(final DeviceInfo deviceInfo, final int address) {
        final DeviceBean device = new DeviceBean();
        // The new bean starts with fixed defaults: the name is "light-" plus the decimal address
        // (26 gives "light-26"), brightness is full, and there are no alarms.
        device.meshAddress = address;
        device.name = "light-" + address;
        device.type = 41215;
        device.brightness = 100;
        device.alarms = new SparseArray<>();
        device.dayNight = new DayNightConfig();
        // The lamp is in the in-memory table and on screen before the cloud answers; the table row
        // is written only in storeDevice.
        AppContext.meshDevices.put(address, device);
        mAddedDevices.add(device);
        mAdapter.notifyDataSetChanged();
        // Cloud registration runs only for a cloud mesh with AppContext.blueMesh set. Both
        // callbacks still store the lamp, but only success fills netId and pid, so a failed
        // registration leaves them empty in the row.
        if (AppUtils.isCloudMesh() && AppContext.blueMesh != null) {
            // The cloud knows the lamp by its mac and by its address as a hex node id.
            AppContext.blueMesh.addSubDev(deviceInfo.macAddress, Integer.toHexString(address),
                    AppUtils.typeToPid(device.type), "1.0", new IAddSubDevCallback() {
                        @Override
                        public void onSuccess(BlueMeshSubDevBean subDev) {
                            device.netId = subDev.getDevId();
                            device.pid = subDev.getProductId();
                            storeDevice(device);
                        }

                        @Override
                        public void onError(String code, String error) {
                            showToast(error);
                            storeDevice(device);
                        }
                    });
        } else {
            storeDevice(device);
        }
    }

    private void storeDevice(DeviceBean device) {
        // netId and pid stay null unless cloud registration succeeded, and are then written as
        // empty strings.
        AppContext.getDeviceTable().insertDevice(device.name, String.valueOf(device.meshAddress), "", "", 0, 0, 0, 0, 0,
                String.valueOf(device.type), "", device.brightness, "0.0", "", "",
                device.netId == null ? "" : device.netId, device.pid == null ? "" : device.pid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this listener from the application's events, then idles the service, even in the
        // middle of a pairing.
        mApplication.removeEventListener(this);
        TelinkLightService.Instance().idleMode(true);
    }

    class AddedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAddedDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mAddedDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ScanDeviceActivity.this, R.layout.music_song_item, null);
            }
            // The title is the name; the second line is the address as four uppercase hex digits,
            // so 26 shows as 0x001A.
            DeviceBean device = mAddedDevices.get(position);
            ((TextView) convertView.findViewById(R.id.music_song_title)).setText(device.name);
            ((TextView) convertView.findViewById(R.id.music_song_artist)).setText(String.format("0x%04X", device.meshAddress));
            return convertView;
        }
    }
}

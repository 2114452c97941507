// Stand-in for the BLE-mesh SDK's com.telink.bluetooth.LeBluetooth (the SDK is not available
// here): access to the phone's Bluetooth adapter (the host's adapter; the lamps themselves are
// simulated by com.telink.sim.SimulatedMesh).
package com.telink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class LeBluetooth {

    private static final LeBluetooth instance = new LeBluetooth();

    public static LeBluetooth getInstance() {
        return instance;
    }

    /** True when the phone has a Bluetooth adapter. */
    public boolean isSupport(Context context) {
        return getAdapter(context) != null;
    }

    public BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}

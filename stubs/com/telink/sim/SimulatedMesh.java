// BLE-lamp stand-in (no lamps can be had here): the simulated lamps within reach of the phone,
// which the BLE-mesh SDK stand-in (com.telink.bluetooth.light.LightService) talks to in place of
// the radio. The lamps come from the system property "meshlamp.lamps" (entries
// "meshName,password,address,typeHex,mac,firmware" separated by ';'), by default a few lamps of the
// type families 0xA1..0xA6 in the factory mesh; tests add their own with addLamp and read a lamp's
// state through getLamp / getLampByMac.
package com.telink.sim;

import java.util.ArrayList;
import java.util.List;

public class SimulatedMesh {

    public static final String PROPERTY = "meshlamp.lamps";
    public static final String FACTORY_NAME = "Fulife";
    public static final String FACTORY_PASSWORD = "2846";
    public static final String DEFAULT_LAMPS =
            "Fulife,2846,1,A101,02:00:00:00:00:01,1.30;"
            + "Fulife,2846,2,A202,02:00:00:00:00:02,1.30;"
            + "Fulife,2846,3,A303,02:00:00:00:00:03,1.30;"
            + "Fulife,2846,4,A400,02:00:00:00:00:04,1.30;"
            + "Fulife,2846,5,A501,02:00:00:00:00:05,1.36;"
            + "Fulife,2846,6,A602,02:00:00:00:00:06,1.36";

    private static SimulatedMesh instance;

    private final List<SimulatedLamp> lamps = new ArrayList<>();

    public static synchronized SimulatedMesh get() {
        if (instance == null) {
            instance = new SimulatedMesh();
            instance.load(System.getProperty(PROPERTY, DEFAULT_LAMPS));
        }
        return instance;
    }

    /** Drops all lamps and their state; the next get() loads the setting again. */
    public static synchronized void reset() {
        instance = null;
    }

    private void load(String spec) {
        for (String entry : spec.split(";")) {
            String[] f = entry.trim().split(",");
            if (f.length == 6) {
                addLamp(new SimulatedLamp(f[0].trim(), f[1].trim(), Integer.parseInt(f[2].trim()),
                        Integer.parseInt(f[3].trim(), 16), f[4].trim(), f[5].trim()));
            }
        }
    }

    public synchronized SimulatedLamp addLamp(SimulatedLamp lamp) {
        lamps.add(lamp);
        return lamp;
    }

    public synchronized List<SimulatedLamp> getLamps() {
        return new ArrayList<>(lamps);
    }

    /** The first lamp with this mesh address, or null. */
    public synchronized SimulatedLamp getLamp(int meshAddress) {
        for (SimulatedLamp lamp : lamps) {
            if (lamp.meshAddress == meshAddress) {
                return lamp;
            }
        }
        return null;
    }

    public synchronized SimulatedLamp getLampByMac(String mac) {
        for (SimulatedLamp lamp : lamps) {
            if (lamp.mac.equalsIgnoreCase(mac)) {
                return lamp;
            }
        }
        return null;
    }

    /** Lamps advertising this mesh name. */
    public synchronized List<SimulatedLamp> inMesh(String meshName) {
        List<SimulatedLamp> found = new ArrayList<>();
        for (SimulatedLamp lamp : lamps) {
            if (lamp.meshName.equals(meshName)) {
                found.add(lamp);
            }
        }
        return found;
    }

    /** Lamps that a login with this name and password reaches. */
    public synchronized List<SimulatedLamp> inMesh(String meshName, String meshPassword) {
        List<SimulatedLamp> found = new ArrayList<>();
        for (SimulatedLamp lamp : inMesh(meshName)) {
            if (lamp.meshPassword.equals(meshPassword)) {
                found.add(lamp);
            }
        }
        return found;
    }
}

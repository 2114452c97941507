// Part of the BLE-lamp stand-in (no lamps can be had here): one simulated mesh lamp with its state,
// which applies the commands that reach it the way the app's DeviceCommander and screens encode
// them. It replaces a real lamp behind the BLE-mesh SDK stand-in (com.telink.*).
package com.telink.sim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimulatedLamp {

    public String meshName;
    public String meshPassword;
    /** Mesh a kick-out returns the lamp to. */
    public String factoryName = SimulatedMesh.FACTORY_NAME;
    public String factoryPassword = SimulatedMesh.FACTORY_PASSWORD;
    public int meshAddress;
    /** Family in the high byte (0xA1..0xA6), model in the low byte. */
    public int type;
    public String mac;
    /** Four characters, as the firmware query answers them, e.g. "1.30". */
    public String firmware;

    public boolean on = true;
    /** 0..100. */
    public int brightness = 100;
    public int red = 255;
    public int green = 255;
    public int blue = 255;
    public int warm;
    public int cold = 255;
    /** Breath (effect) mode last set, 0 = none. */
    public int breathMode;
    /** Group addresses (0x8000 and up) the lamp belongs to. */
    public final List<Integer> groups = new ArrayList<>();
    /** Alarm / day-night entries by id, each the 0xE5 payload that set it. */
    public final Map<Integer, byte[]> alarms = new LinkedHashMap<>();
    /** Clock as last set, "yyyy-MM-dd HH:mm:ss". */
    public String time;
    /** Last complete block of segmented config data (0xFE). */
    public byte[] configData;
    private byte[] configBuffer = new byte[0];
    /** Times the lamp was asked to blink. */
    public int identifyCount;
    public int lastOpcode = -1;
    public byte[] lastParams;

    public SimulatedLamp(String meshName, String meshPassword, int meshAddress, int type, String mac, String firmware) {
        this.meshName = meshName;
        this.meshPassword = meshPassword;
        this.meshAddress = meshAddress;
        this.type = type;
        this.mac = mac;
        this.firmware = firmware;
    }

    /** True when a command sent to this address reaches the lamp. */
    public synchronized boolean isAddressed(int address) {
        return address == 0xFFFF || address == meshAddress || (address >= 0x8000 && groups.contains(address));
    }

    /**
     * Applies one command. Returns the payload of the lamp's answer for the query opcodes (0xC7
     * firmware, 0xDA colour, 0xDD groups, 0xEA type), else null.
     */
    public synchronized byte[] receive(int opcode, int address, byte[] params) {
        if (params == null) {
            params = new byte[0];
        }
        lastOpcode = opcode;
        lastParams = params.clone();
        switch (opcode) {
            case 0xD0:
                if (params.length == 0) {
                    identifyCount++;
                } else {
                    on = params[0] == 1;
                }
                return null;
            case 0xD2:
                brightness = params.length == 0 ? 0 : Math.min(params[0] & 0xFF, 100);
                return null;
            case 0xE2:
                applyColour(params);
                return null;
            case 0xD7:
                if (params.length >= 3) {
                    Integer group = (params[1] & 0xFF) | (params[2] & 0xFF) << 8;
                    if (params[0] == 1) {
                        if (!groups.contains(group)) {
                            groups.add(group);
                        }
                    } else {
                        groups.remove(group);
                    }
                } else if (address >= 0x8000 && address != 0xFFFF) {
                    // Without a payload, a command to a group dissolves that group.
                    groups.remove(Integer.valueOf(address));
                }
                return null;
            case 0xE3:
                meshName = factoryName;
                meshPassword = factoryPassword;
                groups.clear();
                alarms.clear();
                return null;
            case 0xE4:
                if (params.length >= 7) {
                    time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                            (params[0] & 0xFF) | (params[1] & 0xFF) << 8, params[2], params[3], params[4], params[5], params[6]);
                }
                return null;
            case 0xE5:
                if (params.length >= 2) {
                    if (params[0] == 1) {
                        alarms.remove(params[1] & 0xFF);
                    } else if (params[0] == 2) {
                        alarms.put(params[1] & 0xFF, params.clone());
                    }
                }
                return null;
            case 0xFE:
                if (params.length >= 1) {
                    int index = params[0] & 0x7F;
                    if (index == 0) {
                        configBuffer = new byte[0];
                    }
                    byte[] joined = new byte[configBuffer.length + params.length - 1];
                    System.arraycopy(configBuffer, 0, joined, 0, configBuffer.length);
                    System.arraycopy(params, 1, joined, configBuffer.length, params.length - 1);
                    configBuffer = joined;
                    if ((params[0] & 0x80) != 0) {
                        configData = configBuffer;
                        configBuffer = new byte[0];
                    }
                }
                return null;
            case 0xC7:
                byte[] version = new byte[5];
                byte[] text = firmware.getBytes();
                System.arraycopy(text, 0, version, 1, Math.min(4, text.length));
                return version;
            case 0xDA:
                return new byte[]{(byte) red, (byte) green, (byte) blue, (byte) warm, (byte) cold,
                        (byte) (on ? 1 : 0), (byte) brightness};
            case 0xDD:
                byte[] keys = new byte[8];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = i < groups.size() ? (byte) (groups.get(i) & 0xFF) : (byte) 0xFF;
                }
                return keys;
            case 0xEA:
                return new byte[]{(byte) (type >> 8), (byte) type};
            default:
                return null;
        }
    }

    /** Frame 9: [9, R, G, B, warm, cold, brightness, fade, channel mask]; frame 0x0a: [0x0a, breath mode]. */
    private void applyColour(byte[] params) {
        if (params.length >= 9 && params[0] == 9) {
            int mask = params[8];
            if ((mask & 0x01) != 0) red = params[1] & 0xFF;
            if ((mask & 0x02) != 0) green = params[2] & 0xFF;
            if ((mask & 0x04) != 0) blue = params[3] & 0xFF;
            if ((mask & 0x08) != 0) warm = params[4] & 0xFF;
            if ((mask & 0x10) != 0) cold = params[5] & 0xFF;
            // A brightness of 0 in a colour frame means "keep"; brightness has its own command.
            if (params[6] != 0) brightness = Math.min(params[6] & 0xFF, 100);
            breathMode = 0;
        } else if (params.length >= 2 && params[0] == 0x0a) {
            breathMode = params[1] & 0xFF;
        }
    }
}

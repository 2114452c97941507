// Stand-in for the BLE-mesh SDK's com.telink.bluetooth.light.AdvanceStrategy (the SDK is not
// available here): the command-sending strategy the app installs; the simulated mesh sends every
// command at once, so the installed strategy is only kept.
package com.telink.bluetooth.light;

public class AdvanceStrategy {

    private static AdvanceStrategy defaultStrategy;

    public static AdvanceStrategy getDefault() {
        return defaultStrategy;
    }

    public static void setDefault(AdvanceStrategy strategy) {
        defaultStrategy = strategy;
    }
}

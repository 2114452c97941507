// Stand-in for the BLE-mesh SDK's com.telink.bluetooth.light.Manufacture (the SDK is not available
// here): firmware-update settings, used by the simulated lamps' OTA transfer.
package com.telink.bluetooth.light;

public class Manufacture {

    private static Manufacture defaultManufacture = new Builder().build();

    private int otaDelay;
    private int otaSize;

    public static Manufacture getDefault() {
        return defaultManufacture;
    }

    public static void setDefault(Manufacture manufacture) {
        defaultManufacture = manufacture;
    }

    /** Milliseconds between two OTA packets. */
    public int getOtaDelay() {
        return otaDelay;
    }

    /** Bytes per OTA packet. */
    public int getOtaSize() {
        return otaSize;
    }

    public static class Builder {
        private int otaDelay = 10;
        private int otaSize = 128;

        public Builder setOtaDelay(int otaDelay) {
            this.otaDelay = otaDelay;
            return this;
        }

        public Builder setOtaSize(int otaSize) {
            this.otaSize = otaSize;
            return this;
        }

        public Manufacture build() {
            Manufacture manufacture = new Manufacture();
            manufacture.otaDelay = otaDelay;
            manufacture.otaSize = otaSize;
            return manufacture;
        }
    }
}

/*
 * A mutable holder filled through setters and read back through getters; no value is checked, so a
 * field never set stays null, 0 or false.
 */
package com.tuya.smart.common;

/** Parameters of the light service's auto-connect: mesh login and retries. */
public class ConnectParams {

    private String meshName;
    private String meshPassword;
    private int maxRetry;
    private boolean autoRetry;

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public void setMeshPassword(String meshPassword) {
        this.meshPassword = meshPassword;
    }

    /**
     * Any int is stored, negative included; the class imposes no range on it.
     */
    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public String getMeshName() {
        return meshName;
    }

    public String getMeshPassword() {
        return meshPassword;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }
}

package com.tuya.smart.common;

/**
 * A Wi-Fi gateway of a mesh, kept in Mesh.gatewayData by its cloud id.
 */
public class GatewayBean {

    public int gatewayMeshId;
    /**
     * These are plain public fields with no constructor, so zero and null stand until a caller
     * sets them.
     */
    public long gateCreateTime;
    public String gatewayNetId;
}

/*
 * Each call returns a new ScanParams, its mesh name null and timeout zero.
 */
package com.tuya.smart.common;

/** Creates scan parameters. */
public class ScanParamsFactory {

    public static ScanParams create() {
        return new ScanParams();
    }
}

package com.tuya.smart.common;

/**
 * Delivered to ForeGroundStatusEvent subscribers when the app's foreground status changes.
 */
public class ForeGroundStatusEventModel {
}

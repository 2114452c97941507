package com.tuya.smart.security.wgine.event;

import com.tuya.smart.common.on;

/**
 * Callback for foreground status changes delivered as an on event.
 */
public interface ForeGroundStatusEvent {
    public void onEvent(on event);
}

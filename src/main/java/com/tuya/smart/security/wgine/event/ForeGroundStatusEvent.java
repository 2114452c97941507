package com.tuya.smart.security.wgine.event;

import com.tuya.smart.common.ForeGroundStatusEventModel;

/**
 * Callback for foreground status changes delivered as a ForeGroundStatusEventModel.
 */
public interface ForeGroundStatusEvent {
    public void onEvent(ForeGroundStatusEventModel event);
}

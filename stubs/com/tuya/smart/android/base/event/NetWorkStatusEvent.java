// Stand-in for the cloud SDK's NetWorkStatusEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.base.event;

public interface NetWorkStatusEvent {
    void onEvent(NetWorkStatusEventModel model);
}

// Stand-in for the BLE-mesh SDK's com.telink.util.EventListener (the SDK is not available here):
// a listener of the application's event bus.
package com.telink.util;

public interface EventListener<T> {

    void performed(Event<T> event);
}

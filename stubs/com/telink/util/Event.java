// Stand-in for the BLE-mesh SDK's com.telink.util.Event (the SDK is not available here): an event
// of the application's event bus, identified by its type.
package com.telink.util;

public class Event<T> {

    protected T type;

    public Event(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}

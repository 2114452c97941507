// Stand-in for the cloud SDK's IConfig: a pairing engine.
package com.tuya.smart.android.device.link;

import android.os.Message;

public interface IConfig {
    void start();
    void cancel();
    boolean handleMessage(Message msg);
    void onDestroy();
}

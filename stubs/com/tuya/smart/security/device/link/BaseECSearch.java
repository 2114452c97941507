// Stand-in for the cloud SDK's BaseECSearch: base of the pairing searches, with their handler and
// the listener told of an activated gateway.
package com.tuya.smart.security.device.link;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tuya.smart.android.common.utils.SafeHandler;

public class BaseECSearch implements Handler.Callback {

    public interface ActiveGWListener {
        void onActiveGW(String gwId);
    }

    protected Context mContext;
    protected SafeHandler mHandler;
    protected ActiveGWListener activeGWListener;

    public BaseECSearch(Context context) {
        mContext = context;
        mHandler = new SafeHandler(Looper.getMainLooper(), this);
    }

    public void setActiveGWListener(ActiveGWListener listener) {
        activeGWListener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void onDestroy() {
        activeGWListener = null;
        mHandler.destroy();
    }
}

// Stand-in for the cloud SDK's CheckDevActiveStatusByToken: polls the cloud every 2 s for the
// gateways that activated with a pairing token.
package com.tuya.smart.security.device.mesh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.device.api.response.ConfigErrorRespBean;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.model.IECBindModel;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.common.GwBindClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the same bind client messages as EZTokenSearch: 9 = gateways for the token, 8 = query failed
 * (an EXPIRE code ends the polling), 18 = activation errors.
 */
public class CheckDevActiveStatusByToken implements Handler.Callback {

    public interface IMultiEZSearchListener {
        void onDevicesFound(List<GwDevResp> gwDevResps);

        void onDeviceActivated(GwDevResp gwDevResp);

        void onFindError(List<ConfigErrorRespBean> errors);
    }

    private static final int WHAT_QUERY = 23;

    private final String token;
    private final IMultiEZSearchListener listener;
    private final SafeHandler handler;
    private final IECBindModel bindModel;
    private boolean stopped = true;

    public CheckDevActiveStatusByToken(Context context, String token, IMultiEZSearchListener listener) {
        this.token = token;
        this.listener = listener;
        handler = new SafeHandler(Looper.getMainLooper(), this);
        bindModel = new GwBindClient(context, handler);
    }

    public void start() {
        stopped = false;
        handler.sendEmptyMessageDelayed(WHAT_QUERY, 2000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (stopped) {
            return false;
        }
        switch (msg.what) {
            case WHAT_QUERY:
                bindModel.getGWListByToken(token);
                break;
            case 8:
                if (!TextUtils.equals(((Result) msg.obj).getErrorCode(), "EXPIRE")) {
                    handler.sendEmptyMessageDelayed(WHAT_QUERY, 2000);
                }
                break;
            case 9:
                ArrayList<GwDevResp> found = ((Result<ArrayList<GwDevResp>>) msg.obj).getObj();
                if (found != null && !found.isEmpty()) {
                    stopped = true;
                    listener.onDevicesFound(found);
                    listener.onDeviceActivated(found.get(0));
                } else {
                    handler.sendEmptyMessageDelayed(WHAT_QUERY, 2000);
                }
                break;
            case 18:
                listener.onFindError((List<ConfigErrorRespBean>) ((Result) msg.obj).getObj());
                break;
        }
        return true;
    }

    public void onDestroy() {
        stopped = true;
        handler.destroy();
        bindModel.onDestroy();
    }
}

// Stand-in for the cloud SDK's BaseModel: a model that reports results to its presenter's handler.
package com.tuya.smart.android.mvp.model;

import android.content.Context;
import android.os.Message;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.bean.Result;

public abstract class BaseModel implements IModel {

    protected Context mContext;
    protected SafeHandler mHandler;

    public BaseModel(Context context) {
        this(context, null);
    }

    public BaseModel(Context context, SafeHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public abstract void onDestroy();

    /**
     * The presenter gets a message with this what and a failed Result.
     */
    protected void resultError(int what, String errorCode, String error) {
        send(what, new Result(errorCode, error));
    }

    protected void resultSuccess(int what, Object obj) {
        send(what, new Result(obj));
    }

    private void send(int what, Result result) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, what, result));
        }
    }
}

package com.tuya.smart.android.user.model;

import android.content.Context;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.android.user.business.UserBusiness;
import com.tuya.smart.sdk.TuyaUser;

/**
 * Base of the login models: holds the user business and keeps the session of a successful login.
 */
public abstract class BaseLoginModel extends BaseModel {

    /**
     * Not set here; subclasses assign it.
     */
    protected UserBusiness mUserBusiness;

    public BaseLoginModel(Context ctx, SafeHandler handler) {
        super(ctx, handler);
    }

    protected void loginSuccess(User user) {
        // Called by subclasses after a login succeeds, so the returned user is stored through
        // TuyaUser.
        TuyaUser.getUserInstance().saveUser(user);
    }
}

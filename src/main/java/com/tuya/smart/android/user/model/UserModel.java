/*
 * Keeps the logged-in user in memory, loading it lazily from an IUserStorage on first read and
 * writing it back on save or remove.
 */
package com.tuya.smart.android.user.model;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.user.api.IUserStorage;
import com.tuya.smart.android.user.bean.User;

public class UserModel extends BaseModel implements IUser {

    private User user;

    private IUserStorage mUserStorage;

    public UserModel(Context ctx, IUserStorage userStorage) {
        super(ctx);
        mUserStorage = userStorage;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public User getUser() {
        if (user == null) {
            user = mUserStorage.load();
        }
        return user;
    }

    @Override
    public boolean saveUser(User user) {
        // The cache holds a clone, a different instance from the caller's object, and that clone
        // is what gets stored.
        this.user = (User)user.clone();
        return mUserStorage.store(this.user);
    }

    @Override
    public boolean removeUser() {
        user = null;
        return mUserStorage.remove();
    }

    @Override
    public boolean isLogin() {
        getUser();
        // Logged in means a user exists with both a non-empty uid and a non-empty sid.
        return user != null
                && !TextUtils.isEmpty(user.getUid())
                    && !TextUtils.isEmpty(user.getSid());
    }

    @Override
    public String getSession() {
        if (user == null) {
            getUser();
        }
        return user == null ? "" : user.getSid();
    }

    @Override
    public void setStorageHandler(IUserStorage handler) {
        // Swapping storage keeps any user already cached; only later loads, stores and removes use
        // the new handler.
        mUserStorage = handler;
    }
}

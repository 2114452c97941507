/*
 * Contract for holding the signed-in user: get, save or remove it, check login, read the session,
 * and set storage.
 */
package com.tuya.smart.android.user.model;

import com.tuya.smart.android.user.api.IUserStorage;
import com.tuya.smart.android.user.bean.User;

public interface IUser {
    void onDestroy();
    User getUser();
    boolean saveUser(User user);
    boolean removeUser();
    boolean isLogin();
    String getSession();
    void setStorageHandler(IUserStorage handler);
}

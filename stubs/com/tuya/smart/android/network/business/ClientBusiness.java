package com.tuya.smart.android.network.business;

import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.user.bean.StorageSign;

/**
 * Stand-in for the cloud SDK's client business: a signed storage upload target for a file, and the
 * profile update that points the user's head picture at an uploaded file.
 */
public class ClientBusiness extends Business {

    public void getStorageUploadSign(String fileName, String contentType, String method, String bizType, ResultListener<StorageSign> listener) {
        ApiParams params = new ApiParams("storage.upload.sign", "1.0");
        params.putPostData("fileName", fileName);
        params.putPostData("type", contentType);
        params.putPostData("method", method);
        params.putPostData("bizType", bizType);
        asyncRequest(params, StorageSign.class, listener);
    }

    public void userUpdate(String nickName, String headPic, ResultListener<String> listener) {
        ApiParams params = new ApiParams("user.update", "1.0");
        params.putPostData("nickName", nickName);
        params.putPostData("headPic", headPic);
        asyncRequest(params, String.class, listener);
    }
}

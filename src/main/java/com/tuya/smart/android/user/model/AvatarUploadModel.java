/*
 * Uploads a new avatar image in three chained asynchronous steps: it asks the server for a storage
 * upload sign, PUTs the file to the signed URI with OkHttp, then updates the user profile with the
 * file name and saves the returned head picture on the current user. Each step starts only from
 * the previous step's success callback. A failure at any step ends the chain with the caller's
 * onError plus a resultError with 10000. The ClientBusiness is created lazily by upload and reused
 * by the profile update and by onDestroy.
 */
package com.tuya.smart.android.user.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.android.network.business.ClientBusiness;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.bean.StorageSign;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AvatarUploadModel extends BaseModel {


    /**
     * Message code passed to resultSuccess once the profile update has succeeded and the user has
     * been saved.
     */
    public static final int WHAT_USER_UPDATE_SUCCESS = 20001;
    private static final String TAG = "AvatarUploadModel";
    private Context mContext;
    /**
     * Created lazily by clientBusiness(); updateUser reads this field directly, so it relies on
     * upload having created it first.
     */
    private ClientBusiness mBusiness;

    public AvatarUploadModel(Context context, SafeHandler handler) {
        super(context, handler);
        mContext = context;
    }



    public void upload(final String fileName, final File file, final IBooleanCallback callback) {
        // The sign is requested for the given file name as an image written with PUT under the
        // avatar kind; its URI and headers drive the actual upload.
        clientBusiness().getStorageUploadSign(fileName, "image", "PUT", "avatar", new Business.ResultListener<StorageSign>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, StorageSign bizResult, String apiName) {
                resultError(10000, bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, StorageSign bizResult, String apiName) {
                // Only a granted sign leads on to the file upload; the same callback travels
                // through every later step.
                imageUpload(bizResult, file, fileName, callback);
            }
        });
    }


    private void imageUpload(StorageSign storageSign, File file, final String fileName, final IBooleanCallback callback) {
        // The sign's Content-Type both types the request body and is sent as a header, and
        // Authorization and Date are copied unchanged from the sign, so the PUT carries exactly
        // the values the server returned.
        MediaType mediaType = MediaType.parse((String) storageSign.getHeaders().get("Content-Type"));
        final Request.Builder builder = new Request.Builder();
        Request request = builder
                .url(storageSign.getUri())
                .put(RequestBody.create(mediaType, file))
                .addHeader("Content-Type", (String) storageSign.getHeaders().get("Content-Type"))
                .addHeader("Authorization", (String) storageSign.getHeaders().get("Authorization"))
                .addHeader("Date", (String) storageSign.getHeaders().get("Date")).build();
        // The upload runs asynchronously on the shared OkHttp client, and the callbacks arrive on
        // its thread, not on the handler's thread; its errors reach the caller on the main thread.
        TuyaSmartNetWork.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                uploadError(callback, e.getMessage(), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx answer means the storage kept the file; any other status goes to the
                // caller as the error, and the profile is not updated.
                if (!response.isSuccessful()) {
                    uploadError(callback, String.valueOf(response.code()), response.message());
                    return;
                }
                updateUser(fileName, callback);
            }
        });
    }

    private void uploadError(final IBooleanCallback callback, final String code, final String error) {
        // The caller gets the error on the main thread, as it gets the other steps' answers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, error);
            }
        });
        // This runs at once while the posted callback waits for the main loop, so the model's
        // error report comes before the caller's onError.
        resultError(10000, code, error);
    }

    private void updateUser(String fileName, final IBooleanCallback callback) {
        // Keeps the current nickname and sends the uploaded file name as the new avatar; the
        // server's result string becomes the user's head picture.
        mBusiness.userUpdate(TuyaUser.getUserInstance().getUser().getNickName(), fileName, new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                resultError(10000, bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, String bizResult, String apiName) {
                callback.onSuccess();
                // The caller's onSuccess has already run here; the head picture is written to the
                // current user and saved only afterwards, but before resultSuccess is sent.
                User user = TuyaUser.getUserInstance().getUser();
                user.setHeadPic(bizResult);
                TuyaUser.getUserInstance().saveUser(user);
                resultSuccess(WHAT_USER_UPDATE_SUCCESS,apiName);
            }
        });
    }

    private ClientBusiness clientBusiness() {
        if (mBusiness == null) {
            mBusiness = new ClientBusiness();
        }
        return mBusiness;
    }


    @Override
    public void onDestroy() {
        if (mBusiness != null) {
            // Only requests made through the ClientBusiness are cancelled; an OkHttp PUT that is
            // already enqueued keeps running.
            mBusiness.cancelAll();
        }
    }
}

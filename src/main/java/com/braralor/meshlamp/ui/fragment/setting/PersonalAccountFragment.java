/*
 * Shows and edits the signed-in user's profile: account name, nickname, avatar, password reset and
 * logout. Locally stored values fill the screen first: the account and country from PrefsStore,
 * the nickname from the user table and the cached icon from IconStorage. onResume then fetches the
 * remote avatar with Glide on a background executor and posts it back to the UI thread. Nickname
 * and avatar changes go through the Tuya user API and, on success, update the local table or icon
 * cache and the view. Logout clears stored credentials and the local database, finishes the
 * registered activities after a delay and restarts at the launcher, while onDestroy drops pending
 * main-handler work.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.bean.User;
import com.bumptech.glide.Glide;
import com.tuya.smart.common.DatabaseManager;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.UserBean;
import com.tuya.smart.common.IconStorage;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.ITuyaUser;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.PhoneResetPasswordActivity;
import com.braralor.meshlamp.ui.activity.ResetEmailPasswordActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 个人账号
 */
public class PersonalAccountFragment extends BaseFragment {
    private RelativeLayout mChangeUserIcon;
    private RelativeLayout mChangeUserName;
    private RelativeLayout mChangePassword;
    private TextView mTvAccountWay;
    private TextView mTvUserInfoAccount;
    private ImageView mUserIcon;
    private Button mExitLogin;
    private TextView mTvUserName;
    /**
     * Loaded by initData from PrefsStore; shown in onResume and passed to the password-reset
     * screens together with mUserCountry.
     */
    String mUserAccount;
    String mUserCountry;
    /**
     * Request codes that let onActivityResult tell a gallery pick (100) apart from a camera
     * capture (111).
     */
    private static final int CHOOSE_PICTURE = 100;
    private static final int TAKE_PHOTO_WITH_DATA = 111;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // when the container adds it.
        View view = View.inflate(getActivity(), R.layout.fragment_personal_account, null);
        // initView must run first, because initData and initListener use the view fields it binds.
        initView(view);
        initData();
        initListener(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        mTvUserInfoAccount.setText(mUserAccount);
        // loadUserIcon runs twice, once for the check and once for the value.
        if (IconStorage.loadUserIcon()!=null){
            mUserIcon.setImageBitmap(IconStorage.loadUserIcon());
        }
        ThreadPoolHelper.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background executor because the Glide get call below blocks until the
                // image arrives.
                ITuyaUser mTuyaUser = TuyaUser.getUserInstance();
                User user = mTuyaUser.getUser();
                String headPicUrl = user.getHeadPic();
                Log.d("neu_data","userPtah" + headPicUrl);
                // With no avatar URL, the cached icon set above stays on screen.
                if (!TextUtils.isEmpty(headPicUrl)) {
                    Bitmap bitmap = null;
                    try {
                        // into(200, 200).get() loads synchronously into a 200 by 200 bitmap; an
                        // interrupt or a load failure leaves bitmap null, and the failure is only
                        // logged.
                        bitmap = Glide.with(AppContext.context)
                                .load(headPicUrl)
                                .asBitmap()
                                .into(200, 200)
                                .get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    if (bitmap!=null){
                        Log.i("neu_data","bitmap is not null");
                        // The fetched image is stored through IconStorage.saveUserIcon with false as the first
                        // argument before being displayed.
                        IconStorage.saveUserIcon(false,bitmap);
                        final Bitmap finalBitmap = bitmap;
                        // View updates have to go back to the UI thread from this worker, also
                        // when the screen is gone by now.
                        AppContext.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mUserIcon.setImageBitmap(finalBitmap);
                            }
                        });
                    }else {
                        Log.i("neu_data","bitmap is null");
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every pending runnable on AppContext.mainHandler, including the delayed logout step if the fragment
        // dies first.
        AppContext.mainHandler.removeCallbacksAndMessages(null);
    }

    private void initData() {
        // Both values come from preferences; an email-shaped account later selects the email reset
        // screen.
        mUserAccount = PrefsStore.getUserAccount();
        mUserCountry = PrefsStore.getCountryCode();
        // The user row is looked up by the saved account. The nickname is shown only when the row
        // exists and its nickname is non-empty; otherwise the layout's text stays.
        UserBean user = AppContext.getUserDao().queryUser(AppUtils.getSavedAccount());
        if (user != null && user.nickName != null && user.nickName.length() != 0) {
            mTvUserName.setText(user.nickName);

        }
    }

    private void initListener(final View view) {
        mChangeUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconPopup(view);
            }
        });

        mChangeUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeName();
            }
        });

        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidatorUtil.isEmail decides the reset path: an email account opens the email
                // reset screen, and anything else opens the phone reset screen. Both receive
                // logway 1, the account and the country code.
                if (ValidatorUtil.isEmail(mUserAccount)) {
                    Intent intent = new Intent(getActivity(), ResetEmailPasswordActivity.class);
                    intent.putExtra("logway", 1);
                    intent.putExtra("account", mUserAccount);
                    intent.putExtra("countryCode", mUserCountry);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PhoneResetPasswordActivity.class);
                    intent.putExtra("logway", 1);
                    intent.putExtra("account", mUserAccount);
                    intent.putExtra("countryCode", mUserCountry);
                    getActivity().startActivity(intent);
                }
            }
        });

        mExitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress dialog stays up across the logout call; onError dismisses it, and
                // on success the delayed step does.
                showDialog(getActivity());
                ITuyaUser mTuyaUser = TuyaUser.getUserInstance();
                mTuyaUser.logout(new ILogoutCallback() {
                    @Override
                    public void onSuccess() {
                        Log.i("neu_data", "onSuccess");
                        showDialog(getActivity());
                        // The credentials are blanked and the mesh account is reset to "MeshHome",
                        // so the next launch starts without a signed-in user. blueMesh is then
                        // dropped and the local database file deleted.
                        PrefsStore.setUserAccount("");
                        PrefsStore.setPassword("");
                        PrefsStore.setMeshAccount("MeshHome");
                        AppContext.blueMesh = null;
                        getActivity().deleteDatabase("MeshLamp.db");
                        // After 2000 ms this step dismisses the dialog, calls idleMode(false) on
                        // the light service and finishes every registered activity except the one
                        // keyed by ThirdContentActivity's simple name. It then empties the
                        // registry, closes DatabaseManager, starts LauncherActivity and finishes
                        // the host activity. If the fragment is destroyed first, onDestroy removes
                        // this runnable.
                        AppContext.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                TelinkLightService.Instance().idleMode(false);
                                for (Map.Entry<String, BaseActivity> mActivity : AppContext.activities.entrySet()) {
                                    // Activities are matched by their registry key, the simple
                                    // class name, not by instance.
                                    if (!mActivity.getKey().equals(ThirdContentActivity.class.getSimpleName())) {
                                        mActivity.getValue().finish();
                                    }
                                }
                                AppContext.activities.clear();

                                DatabaseManager.getInstance().close();

                                Intent intent = new Intent(getActivity(), LauncherActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onError(String code, String error) {
                        // The SDK's error text is shown as is, and the user stays signed in.
                        showToast(error);
                        dismiss();
                    }
                });
            }
        });
    }


    /**
     * The AlertDialog is shown before its window content is replaced, so the custom layout is set
     * on a window that already exists.
     */
    private void changeName() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.user_info_change_name);
        // Clearing these flags lets the dialog's EditText take focus and bring up the soft
        // keyboard, which the next line asks to show.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText mUserName = (EditText) window.findViewById(R.id.new_user_name);
        Button mConfirmChange = (Button) window.findViewById(R.id.change_user_name_confirm);
        Button mCancelChange = (Button) window.findViewById(R.id.change_user_name_cancel);

        mCancelChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        mConfirmChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed; an empty or whitespace-only name shows a warning and keeps
                // the dialog open.
                String userName = mUserName.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    showToast(getString(R.string.nickname_warning));
                    return;
                }

                // The rename call runs on the thread pool, and the dialog is dismissed right away
                // without waiting for the result.
                ThreadPoolHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ITuyaUser mTuyaUser = TuyaUser.getUserInstance();
                        // The name is read again from the EditText here and in the success
                        // callback, after the dialog has been dismissed.
                        mTuyaUser.reRickName(mUserName.getText().toString().trim(), new IReNickNameCallback() {

                            @Override
                            public void onSuccess() {
                                // The local user table, keyed by the saved account, is updated
                                // before the label.
                                AppContext.getUserDao().updateNickName(AppUtils.getSavedAccount(), mUserName.getText().toString().trim());
                                mTvUserName.setText(mUserName.getText().toString().trim());
                                showToast(R.string.nickname_save_success);
                            }

                            @Override
                            public void onError(String code, String error) {
                                showToast(error);
                            }
                        });
                    }
                });
                mAlertDialog.dismiss();
            }
        });
    }


    private void initView(View view) {

        // The back row closes the whole host activity.
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mChangeUserIcon = (RelativeLayout) view.findViewById(R.id.user_info_img);
        mChangeUserName = (RelativeLayout) view.findViewById(R.id.user_info_name);
        mChangePassword = (RelativeLayout) view.findViewById(R.id.user_info_change_password);
        mTvAccountWay = (TextView) view.findViewById(R.id.tv_account_way);
        mTvUserInfoAccount = (TextView) view.findViewById(R.id.tv_user_info_account);
        mUserIcon = (ImageView) view.findViewById(R.id.iv_user_info_icon);
        mExitLogin = (Button) view.findViewById(R.id.exit_login);
        mTvUserName = (TextView) view.findViewById(R.id.tv_user_info_icon);
    }

    private void showIconPopup(View v) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_change_user_icon, null);
        // The popup spans AppUtils.getScreenWidth in width and 30% of AppUtils.getScreenHeight in height, so for a screen height of 1920 it is
        // 576 pixels tall.
        final PopupWindow pop = new PopupWindow(view, AppUtils.getScreenWidth(getActivity()), (int) (AppUtils.getScreenHeight(getActivity()) * 0.3));

        // A background drawable lets the outside-touch setting dismiss the popup.
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pop.dismiss();
            }
        });

        pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        Button mChoseIconPhotos = (Button) view.findViewById(R.id.chose_user_img_from_photos);
        mChoseIconPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the gallery opens.
                pop.dismiss();
                Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openAlbumIntent.setType("image/*");
                // Started from the host activity, so the result goes to that activity's
                // onActivityResult. This fragment's onActivityResult sees it only if the activity
                // forwards it with the request code unchanged.
                getActivity().startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
            }
        });

        Button mChoseIconCamera = (Button) view.findViewById(R.id.chose_user_img_from_camera);
        mChoseIconCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an output URI, the camera returns only a small thumbnail in the "data"
                // extra, which onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                getActivity().startActivityForResult(intent, TAKE_PHOTO_WITH_DATA);
                pop.dismiss();
            }
        });


        Button mCancel = (Button) view.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        // Same bottom placement as the QR popup: lifted by the navigation bar height when
        // hasNoNavigationKeys holds, otherwise flush with the bottom.
        if (AppUtils.hasNoNavigationKeys(getActivity())) {
            int heightToBottom = AppUtils.getNavigationBarHeight(getActivity());
            pop.showAtLocation(v, Gravity.BOTTOM, 0, heightToBottom);
        } else {
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cases are chosen by request code alone, and a null data intent makes either case do
        // nothing.
        switch (requestCode) {

            case CHOOSE_PICTURE:
                Log.i("neu_data", "data is ok1");
                if (requestCode == CHOOSE_PICTURE && data != null) {
                    Log.i("neu_data", "data is ok2");
                    Uri uri = data.getData();
                    // The progress dialog is shown before decoding; a failed decode dismisses it
                    // and uploads nothing.
                    showDialog(getActivity());
                    if (uri != null) {
                        final ContentResolver cr = getActivity().getContentResolver();
                        Bitmap bitmap = null;
                        try {
                            // getBitmap decodes the picked image at full size; an IOException
                            // leaves bitmap null, and the dialog is then dismissed below.
                            bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            uploadUserIcon(bitmap);
                        } else {
                            dismiss();
                        }
                    }
                }
                break;
            case TAKE_PHOTO_WITH_DATA:
                if (data != null) {
                    // The camera thumbnail comes from the "data" extra; a null thumbnail shows no
                    // dialog and uploads nothing.
                    Bitmap photo = data.getParcelableExtra("data");
                    Log.i("neu_data", "data is ok" + (photo == null));
                    if (photo != null) {
                        showDialog(getActivity());
                        uploadUserIcon(photo);
                    }

                }
                break;
            default:
                break;
        }
    }


    /**
     * Scales the image, writes the temporary icon and, one second later, uploads
     * IconStorage.getTempUserIconFile() through the Tuya user API. On success it saves the regular
     * cached icon, shows a toast, dismisses the progress dialog and posts the new bitmap to
     * mUserIcon on the main thread. On failure it shows the error and dismisses the dialog.
     */
    private void uploadUserIcon(final Bitmap bitmap) {
        // The cache and the upload both use this 160 by 160 copy, not the bitmap passed in.
        final Bitmap newBitmap = IconStorage.scaleBitmap(bitmap, 160, 160);
        // Stored through IconStorage.saveUserIcon with true so IconStorage.getTempUserIconFile() can supply the upload data; on success it is
        // stored again with false.
        IconStorage.saveUserIcon(true, newBitmap);
        // The upload is scheduled with a 1000 ms delay on the ThreadPoolHelper.getInstance() pool.
        ThreadPoolHelper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The uploaded file is the one written by the save with true just above.
                TuyaUser.getUserInstance().uploadUserAvatar(IconStorage.getTempUserIconFile(), new IBooleanCallback() {
                    @Override
                    public void onSuccess() {
                        IconStorage.saveUserIcon(false, newBitmap);
                        showToast(R.string.avatar_save_success);
                        dismiss();
                        AppContext.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main handler so the ImageView is updated on the UI
                                // thread.
                                mUserIcon.setImageBitmap(newBitmap);
                            }
                        });
                    }

                    @Override
                    public void onError(String code, String error) {
                        // Only the dialog is dismissed here; the temporary icon stays written and
                        // the regular cached icon is not replaced.
                        showToast(error);
                        dismiss();
                    }
                });
            }
        }, 1000L);
    }
}

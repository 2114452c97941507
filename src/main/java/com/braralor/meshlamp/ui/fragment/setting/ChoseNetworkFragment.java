/*
 * Lists the mesh networks held in the shared AppContext.meshMap, marks the one saved in PrefsStore
 * as current, and lets the user switch to, create, share or delete a network. Switching runs
 * through loginMesh, which repoints the device and group tables, reloads the controller and picks
 * a cloud mesh instance; one second later loginNewNetwork reconnects the light service with the
 * mesh name and password. New networks come from a typed name or a scanned QR code, and both paths
 * end in addNewNetwork, which builds the Mesh either at once or after the TuyaBlueMesh SDK creates
 * it, depending on the user account. Sharing draws the mesh name into a QR bitmap that a long
 * press saves to external storage on an AsyncTask. mMeshes, the adapter and mCurrNetWork are the
 * state these paths share.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;
import com.google.zxing.common.BitMatrix;
import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.BlueMeshHelper;
import com.tuya.smart.common.ConnectParams;
import com.tuya.smart.common.ConnectParamsFactory;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.common.MeshNameCodec;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.PrefsStore;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.DividerGridItemDecoration;
import com.braralor.meshlamp.views.SwipeMenuLayout;
import com.braralor.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * change the current network
 *
 */
public class ChoseNetworkFragment extends BaseFragment {
    private View mView;
    private RecyclerView mNetWorkView;
    /**
     * Row order for the adapter, built once in onCreateView with the reserved default mesh at
     * index 0. Adapter positions index into it, addNewNetwork appends to it and the delete
     * handlers remove from it.
     */
    public List<Mesh> mMeshes = new ArrayList<>();
    private NetworkListAdapter mNetworkListAdapter;
    /**
     * Encoded name of the current mesh, compared against mesh.name in every check, so it must hold
     * the same encoded form. Only loginMesh changes it after onCreateView.
     */
    public String mCurrNetWork;
    private ImageView mAddNetwork;
    /**
     * Limit in bytes of the default charset (UTF-8 on Android), not in characters. For example, a
     * 12-letter ASCII name is 12 bytes and passes, while five CJK characters are 15 bytes and
     * fail.
     */
    private static final int NAME_LENGTH = 12;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_chose_network, null);
        mNetWorkView = (RecyclerView) mView.findViewById(R.id.network_list);
        mAddNetwork = (ImageView) mView.findViewById(R.id.add_new_network);
        View mBackView = mView.findViewById(R.id.ll_back_view);
        mNetWorkView.setItemAnimator(new DefaultItemAnimator());
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mAddNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add new network
                if (!isShowPop) {
                    popWindow(v);
                }
            }
        });

        // Loads the shared mesh map lazily. The first fragment to open fills AppContext.meshMap,
        // and later ones reuse it.
        if (AppContext.meshMap == null) {
            AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();
        }
        // Rows follow the map's iteration order, except that the entry keyed by the reserved
        // default name is moved to the front.
        for (Map.Entry<String, Mesh> meshEntry : AppContext.meshMap.entrySet()) {
            if (meshEntry.getKey().equals("Fulife")) {
                mMeshes.add(0, meshEntry.getValue());
            } else {
                mMeshes.add(meshEntry.getValue());
            }
        }


        // Read before the adapter is attached, so the first bind can already mark the current row.
        mCurrNetWork = PrefsStore.getMeshAccount();
        mNetWorkView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNetWorkView.addItemDecoration(new DividerGridItemDecoration(getActivity(), 2, getActivity().getResources().getColor(R.color.status_bar)));
        mNetworkListAdapter = new NetworkListAdapter();
        mNetWorkView.setAdapter(mNetworkListAdapter);
        return mView;
    }


    /**
     * Does nothing when the mesh is already current. Otherwise it makes the mesh current in the
     * controller and in PrefsStore, switches the table names before reloading devices and groups,
     * and records the choice for the user. It then shows a progress dialog that loginNewNetwork
     * dismisses after its one-second delay.
     */
    private void loginMesh(final Mesh mesh) {
        if (!mesh.name.equals(mCurrNetWork)) {
            AppContext.getMeshController().setCurrentMesh(mesh);
            PrefsStore.setMeshAccount(mesh.name);
            AppContext.getDeviceTable().setTableName(mesh.deviceTable);
            AppContext.getGroupTable().setTableName(mesh.groupTable);
            AppContext.getMeshController().reloadDevices();
            AppContext.getMeshController().reloadGroups();
            AppContext.getUserDao().updateRecentlyMesh(mesh.name, PrefsStore.getUserAccount());
            // No cloud mesh instance is kept for the special account or for the default mesh;
            // other meshes get one only when they carry a netId.
            if ("MeshLamp".equals(PrefsStore.getUserAccount()) || "Fulife".equals(mesh.name)) {
                AppContext.blueMesh = null;
            } else {
                if (!TextUtils.isEmpty(mesh.netId)) {
                    AppContext.blueMesh = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
                } else {
                    AppContext.blueMesh = null;
                }
            }
            mCurrNetWork = mesh.name;
            // getCurrentMesh() was set to this mesh a few lines above, so the alarms parsed here
            // come from the new mesh's alarm string.
            AppContext.getMeshController().setAlarms(DeviceDataJson.parseShortAlarms(AppContext.getMeshController().getCurrentMesh().mAlarmStr));
            // An open session is dropped before the delayed reconnect in loginNewNetwork.
            if (TelinkLightService.Instance().isLogin()) {
                TelinkLightService.Instance().disconnect();
            }
            showDialog(getActivity());

            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginNewNetwork(mesh);
                }
            }, 1000);
        }
    }

    private boolean isShowPop;

    private void popWindow(final View v) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_layout, null);
        // Sheet that is as wide as the screen and a quarter of the screen's height, anchored at
        // the bottom.
        final PopupWindow pop = new PopupWindow(view, AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenHeight(getActivity()) / 4);
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        isShowPop = true;
        // Touching outside closes the sheet, and the dismiss listener then resets isShowPop.
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false;
            }
        });
        pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        TextView mLocalNewNetwork = (TextView) view.findViewById(R.id.local_add_new_network);
        mLocalNewNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                addLocalNetwork();
            }
        });

        TextView mScanQrCode = (TextView) view.findViewById(R.id.scan_qr_code_add_network);
        mScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPop = false;
                // Scanning is offered only to this account; other accounts get a toast. The scan
                // is started under REQUEST_CODE, which onActivityResult checks to pick up the
                // decoded text.
                if (PrefsStore.getUserAccount().equals("MeshLamp")) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivityForResult(intent, REQUEST_CODE);
                    pop.dismiss();
                } else {
                    showToast(getString(R.string.cant_share_in_prative));
                }
            }
        });

        TextView mCancel = (TextView) view.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPop = false;
                pop.dismiss();
            }
        });
        // When hasNoNavigationKeys reports true, the sheet is lifted by the navigation bar height
        // so it sits above the bar rather than behind it.
        if (AppUtils.hasNoNavigationKeys(getActivity())) {
            int heightToBottom = AppUtils.getNavigationBarHeight(getActivity());
            pop.showAtLocation(v, Gravity.BOTTOM, 0, heightToBottom);
        } else {
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void addLocalNetwork() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.custom_change_network_dialog);
        // Clearing these flags lets the EditText that setContentView adds take focus and raise the
        // soft keyboard, which an AlertDialog built without an input view would not otherwise do.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText mEtNewNetWork = (EditText) window.findViewById(R.id.new_network_name);
        mEtNewNetWork.setHint(R.string.new_home_name);
        mEtNewNetWork.setFocusable(true);
        mEtNewNetWork.setFocusableInTouchMode(true);
        // Waits 100 ms so the dialog window is attached before focus is requested and the keyboard
        // is toggled.
        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtNewNetWork.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        final Button mConfirmChange = (Button) window.findViewById(R.id.add_new_network_ok);
        final Button mCancelChange = (Button) window.findViewById(R.id.add_new_network_cancel);
        mCancelChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mConfirmChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: reserved name, empty, ASCII or full-width question mark,
                // byte length, then a duplicate showName. The first failure shows a toast and
                // returns with the dialog still open. For example, "  Kitchen " trims to
                // "Kitchen", which is 7 bytes and passes if no mesh already shows that name.
                String newNetworkName = mEtNewNetWork.getText().toString().trim();
                if ("Fulife".equals(newNetworkName)) {
                    showToast(getString(R.string.cant_create_network));
                    return;
                }
                if (TextUtils.isEmpty(newNetworkName)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }

                if (newNetworkName.contains("?") || newNetworkName.contains("？")) {
                    showToast(getString(R.string.cant_include));
                    return;
                }
                int length = newNetworkName.getBytes().length;
                if (length > NAME_LENGTH) {
                    showToast(getString(R.string.name_too_long));
                    return;
                }

                // Compares the typed plain name with mesh.showName, as mesh.name holds the encoded
                // form once created (see addNewNetwork).
                for (Mesh mesh : mMeshes) {
                    if (newNetworkName.equals(mesh.showName)) {
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                }

                addNewNetwork(newNetworkName);

                // In the SDK path, creation is still pending when the dialog closes, and the new
                // row appears only from onSuccess.
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Builds the same Mesh in both branches: tables named from the plain name, name encoded,
     * showName plain, password derived from the encoded name. For the special account the mesh is
     * stored with an empty netId and logged into at once. For other accounts the SDK first creates
     * the mesh, and the mesh is built and logged into only inside onSuccess, which also stores the
     * returned mesh id as netId.
     */
    private void addNewNetwork(final String newNetworkName) {

        if (PrefsStore.getUserAccount().equals("MeshLamp")) {
            final Mesh mesh = new Mesh();
            mesh.gatewayData = new HashMap<>();
            mesh.groupTable = MeshTableManager.getInstance().groupTableName(newNetworkName);
            mesh.deviceTable = MeshTableManager.getInstance().deviceTableName(newNetworkName);
            mesh.name = MeshNameCodec.encodeName(newNetworkName);
            mesh.showName = newNetworkName;
            // obtain the password of the mesh network from its name and save it into the mesh
            mesh.password = MeshNameCodec.decodePassword(mesh.name);
            mesh.factoryPassword = "2846";
            mesh.factoryName = "Fulife";
            // The map key is the encoded name, which matches how loginMesh compares mCurrNetWork
            // and how deletion removes by mesh.name.
            AppContext.meshMap.put(mesh.name, mesh);
            MeshTableManager.getInstance().insertMesh(newNetworkName, mesh.name, mesh.password, "");
            mMeshes.add(mesh);
            loginMesh(mesh);
        } else {
            TuyaBlueMesh.getMeshInstance().createBlueMesh(MeshNameCodec.encodeName(newNetworkName), new IBlueMeshCreateCallback() {
                @Override
                public void onError(String code, String error) {
                    dismiss();
                    // The toast joins code and message with no separator.
                    showToast(code + error);
                }

                @Override
                public void onSuccess(BlueMeshBean blueMeshBean) {
                    final Mesh mesh = new Mesh();
                    mesh.gatewayData = new HashMap<>();
                    mesh.groupTable = MeshTableManager.getInstance().groupTableName(newNetworkName);
                    mesh.deviceTable = MeshTableManager.getInstance().deviceTableName(newNetworkName);
                    mesh.name = MeshNameCodec.encodeName(newNetworkName);
                    mesh.showName = newNetworkName;
                    // obtain the password of the mesh network from its name and save it into the mesh
                    mesh.password = MeshNameCodec.decodePassword(mesh.name);
                    mesh.factoryPassword = "2846";
                    mesh.factoryName = "Fulife";
                    mesh.netId = blueMeshBean.getMeshId();
                    AppContext.meshMap.put(mesh.name, mesh);
                    MeshTableManager.getInstance().insertMesh(newNetworkName, mesh.name, mesh.password, blueMeshBean.getMeshId());
                    mMeshes.add(mesh);
                    // Runs from the SDK callback, so it may arrive off the UI thread; loginMesh
                    // touches views, posts to AppContext.mainHandler and shows a dialog from here.
                    loginMesh(mesh);
                }
            });
        }
    }

    /**
     * Puts the light service in idle mode, releases BlueMeshHelper, then reconnects with the
     * mesh's encoded name and password. The adapter refresh moves the selected marker to the new
     * row, and the dismiss closes the dialog that loginMesh opened.
     */
    private void loginNewNetwork(final Mesh mesh) {
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().idleMode(true);
        }
        if (AppContext.blueMesh != null) {
            // AppContext.blueMesh has already been reassigned in loginMesh, so this tests the
            // instance chosen for the new mesh, not the old one.
            BlueMeshHelper.release();
        }
        ConnectParams connectParams = ConnectParamsFactory.create();
        connectParams.setMeshName(mesh.name);
        connectParams.setMeshPassword(mesh.password);
        // Up to 7 retries, retried automatically by the service.
        connectParams.setMaxRetry(7);
        connectParams.setAutoRetry(true);
        TelinkLightService.Instance().autoConnect(connectParams);
        mNetworkListAdapter.notifyDataSetChanged();
        dismiss();
    }

    private static final int REQUEST_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_CODE is handled; a cancelled scan is ignored. The
        // "res_text" extra holds the decoded QR text.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String text = data.getStringExtra("res_text");
                formTextToJson(text);
            }
        }
    }

    private void formTextToJson(String text) {
        Log.i("ChoseNetworkFragment", "text = " + text);
        // A cheap substring check runs before parsing. A parse error is treated like a missing
        // name and gives the same error toast. Only meshNetName is used; it then passes the
        // byte-length and duplicate-showName checks before addNewNetwork. For example, text with
        // meshNetName "Den" gives a 3-byte name that is added when no row shows "Den".
        if (!TextUtils.isEmpty(text) && text.contains("meshNetName") && text.contains("meshNetPassword")) {

            JSONObject json;
            try {
                json = JSON.parseObject(text);
            } catch (JSONException e) {
                json = null;
            }
            final String meshName = json == null ? null : json.getString("meshNetName");
            if (meshName == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.qr_code_isError), Toast.LENGTH_LONG).show();
                return;
            }
            json.getString("meshNetPassword");
            json.getString("meshNetVersion");
            json.getString("meshNetCommand");
            int length = meshName.getBytes().length;
            if (length <= NAME_LENGTH) {
                for (Mesh mesh : mMeshes) {
                    if (meshName.equals(mesh.showName)) {
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                }

                addNewNetwork(meshName);
            } else {
                Toast.makeText(getActivity(), "\u540d\u79f0\u8fc7\u957f", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.qr_code_isError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * mView is the row's SwipeMenuLayout; each action closes it before acting.
     */
    class NetworkListViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout mView;
        TextView mDeleteNetWork;
        ImageView mIvChose;
        TextView mTvName;
        TextView mShare, mAddNetwork;

        NetworkListViewHolder(View itemView) {
            super(itemView);
            mView = (SwipeMenuLayout) itemView.findViewById(R.id.swipeMenu);
            mDeleteNetWork = (TextView) itemView.findViewById(R.id.delete_network);
            mAddNetwork = (TextView) itemView.findViewById(R.id.add_device);
            mShare = (TextView) itemView.findViewById(R.id.share);
            mIvChose = (ImageView) itemView.findViewById(R.id.chose_current_network);
            mTvName = (TextView) itemView.findViewById(R.id.network_name);
        }
    }

    /**
     * Puts the name into a JSON object and encodes it as a UTF-8 QR code of 300 by 300 dp. Returns
     * null if any step throws.
     */
    public Bitmap getQrCodeImg(String name) {

        Bitmap bitmap = null;
        try {
            JSONObject json = new JSONObject();
            json.put("meshNetName", name);
            json.put("meshNetPassword", "912846");
            json.put("meshNetVersion ", 1);
            json.put("meshNetCommand ", "shareNetwork");
            String jsonString = json.toJSONString();
            int w = (int) AppUtils.dpToPx(300);
            int h = (int) AppUtils.dpToPx(300);
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 is set so that non-ASCII names survive encoding.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            BitMatrix bitMatrix = new QRCodeWriter().encode(jsonString, BarcodeFormat.QR_CODE, w, h, hints);
            bitmap = BitmapUtils.matrixToBitmap(bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void popImgWindow(final View v, final String name) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.qr_code_img, null);
        // The share sheet covers the full screen.
        final PopupWindow pop = new PopupWindow(view, AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenHeight(getActivity()));
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_network_custom_dialog));
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ImageView mImg = (ImageView) view.findViewById(R.id.qr_code_img);
        // If encoding failed, the bitmap is null. A long press then fails in saveBitmap, whose
        // catch reports the save-failure message.
        final Bitmap bitmap = getQrCodeImg(name);
        mImg.setImageBitmap(bitmap);
        mImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A new task is made for each long press because an AsyncTask runs only once.
                // meshName is set before execute so the background step can read it.
                SaveQrCodeTask task = new SaveQrCodeTask();
                task.meshName = name;
                task.execute(new Bitmap[]{bitmap});

                return true;
            }
        });
        RelativeLayout mRlClose = (RelativeLayout) view.findViewById(R.id.close_share_network);
        mRlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        if (AppUtils.hasNoNavigationKeys(getActivity())) {
            int heightToBottom = AppUtils.getNavigationBarHeight(getActivity());
            pop.showAtLocation(v, Gravity.BOTTOM, 0, heightToBottom);
        } else {
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Saves the QR code bitmap to external storage.
     */
    class SaveQrCodeTask extends AsyncTask {
        /**
         * Used as the PNG file name, so it must be set before execute.
         */
        String meshName;

        @Override
        protected Object doInBackground(Object[] objects) {
            // The raw Object[] is the Bitmap array passed to execute.
            return saveBitmap((Bitmap[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread with the message returned by saveBitmap.
            showSaveResult((String) o);
        }

        /**
         * Creates a folder named after the app under the external storage root, writes the bitmap
         * as a PNG, and registers the file with the media scanner so galleries can list it.
         * Returns a success message with the file path, or the failure message if any step throws.
         */
        protected String saveBitmap(Bitmap... params) {
            String result = null;
            try {
                String sdcard = Environment.getExternalStorageDirectory().toString();
                File file = new File(sdcard + "/" + getString(R.string.app_name));
                // The result of mkdirs is not checked; if the folder is missing, FileOutputStream
                // throws and the failure message is returned.
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file is named after the mesh that was shared; an existing file with that
                // name is replaced.
                String fileName = meshName + ".png";
                File imageFile = new File(file.getAbsolutePath(), fileName);
                FileOutputStream outStream = new FileOutputStream(imageFile);
                Bitmap image = params[0];
                // PNG is lossless, so the quality value has no effect here.
                image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
                result = getResources().getString(R.string.success_photo) + imageFile;
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsoluteFile() + "/" + fileName}, null, null);
            } catch (Exception e) {
                result = getResources().getString(R.string.save_photo_fail);
            }
            return result;
        }

        protected void showSaveResult(String result) {
            super.onPostExecute(result);
            // The true flag is passed on to showToast together with the message.
            showToast(result, true);
        }
    }

    class NetworkListAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.fragment_network_chose_item, null);
            return new NetworkListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Listeners capture this Mesh rather than the position, so they still act on the right
            // network after rows above it are removed.
            final Mesh mesh = mMeshes.get(position);
            final NetworkListViewHolder networkListViewHolder = (NetworkListViewHolder) holder;
            networkListViewHolder.mTvName.setText(mesh.showName);

            // The default mesh shows a localized label instead of showName and never offers delete
            // or add-device.
            if ("Fulife".equals(mesh.name)) {
                networkListViewHolder.mTvName.setText(getString(R.string.defalut_home));
                networkListViewHolder.mDeleteNetWork.setVisibility(View.GONE);
                networkListViewHolder.mAddNetwork.setVisibility(View.GONE);
            } else {
                networkListViewHolder.mAddNetwork.setVisibility(View.VISIBLE);
                networkListViewHolder.mDeleteNetWork.setVisibility(View.VISIBLE);
            }

            // Resulting actions: the current non-default row shows add-device but no delete; the
            // current default row shows neither; other non-default rows show delete only; the
            // default row shows neither. The selected icon marks only the current row.
            if (mesh.name.equals(mCurrNetWork)) {

                if ("Fulife".equals(mesh.name)) {
                    networkListViewHolder.mAddNetwork.setVisibility(View.GONE);
                } else {
                    networkListViewHolder.mAddNetwork.setVisibility(View.VISIBLE);
                }
                networkListViewHolder.mDeleteNetWork.setVisibility(View.GONE);
                networkListViewHolder.mIvChose.setImageResource(R.drawable.device_set_group_selected);
            } else {
                networkListViewHolder.mAddNetwork.setVisibility(View.GONE);
                networkListViewHolder.mIvChose.setImageResource(R.drawable.device_setting_group_normal);
            }
            networkListViewHolder.mIvChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mesh.name.equals(mCurrNetWork)) {
                        // Switching is started from the row's check icon; tapping the current row
                        // does nothing.
                        loginMesh(mesh);
                    }
                }
            });

            networkListViewHolder.mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkListViewHolder.mView.smoothClose();
                    // Shares the encoded mesh.name and anchors the sheet on the fragment's root
                    // view.
                    popImgWindow(mView, mesh.name);
                }
            });

            networkListViewHolder.mAddNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkListViewHolder.mView.smoothClose();
                    Intent intent = new Intent(getActivity(), ScanDeviceActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            networkListViewHolder.mDeleteNetWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkListViewHolder.mView.smoothClose();
                    // These guards repeat what the bind step already hides, so a stale row still
                    // cannot delete the current or default mesh.
                    if (mesh.name.equals(mCurrNetWork)) {
                        showToast(getResources().getString(R.string.delete_current_network_reminder));
                        return;
                    }
                    if (mesh.name.equals("Fulife")) {
                        showToast(getResources().getString(R.string.delete_default_network_reminder));
                        return;
                    }
                    // The dialog is closed by the delayed runnable in the local branch and by
                    // either callback in the SDK branch.
                    showDialog(getActivity());
                    if (PrefsStore.getUserAccount().equals("MeshLamp")) {
                        // The row is dropped from the UI list at once, but the store, database
                        // tables and AppContext.meshMap are cleared later on a pool thread, so for
                        // a short while they still hold the mesh.
                        final int index = mMeshes.indexOf(mesh);
                        mMeshes.remove(mesh);
                        ThreadPoolHelper.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                AppContext.meshMap.remove(mesh.name);
                                AppContext.getMeshDao().deleteMesh(mesh.name);
                                MeshTableManager.getInstance().dropTables(mesh.name);
                            }
                        });
                        AppContext.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The row's index at the tap, not its bind-time position: rows
                                // below a removed one move up without being bound again.
                                mNetworkListAdapter.notifyItemRemoved(index);
                                dismiss();
                            }
                        }, 1000);
                    } else {

                        // The remote mesh is removed through its netId first; the local list and
                        // storage change only in onSuccess. On error, the row stays and a toast
                        // shows the message.
                        TuyaBlueMesh.newBlueMeshInstance(mesh.netId).removeMesh(new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                showToast(error);
                                dismiss();
                            }

                            @Override
                            public void onSuccess() {
                                final int index = mMeshes.indexOf(mesh);
                                mMeshes.remove(mesh);
                                ThreadPoolHelper.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppContext.meshMap.remove(mesh.name);
                                        AppContext.getMeshDao().deleteMesh(mesh.name);
                                        MeshTableManager.getInstance().dropTables(mesh.name);
                                    }
                                });
                                AppContext.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted back to the UI thread because the remove callback
                                        // may arrive elsewhere, also after the screen is left, and
                                        // adapter notifications must run on the main thread.
                                        mNetworkListAdapter.notifyItemRemoved(index);
                                        dismiss();
                                    }
                                });
                            }
                        });
                    }


                }
            });
        }


        @Override
        public int getItemCount() {
            // The count follows mMeshes directly, so every add or remove must be paired with a
            // notify call on this adapter.
            return mMeshes.size();
        }
    }


}

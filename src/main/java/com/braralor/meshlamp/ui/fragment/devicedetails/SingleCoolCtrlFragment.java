/*
 * Drives the brightness of one single-channel lamp with a seek bar and four preset tiles. getData
 * reads the address, start brightness and device type. The high byte of the type picks which
 * colour-lump set, icons and tint the tiles use. Seek bar moves and tile taps send brightness
 * through DeviceCommander, throttled by the shared RateLimiter gap unless the send is marked
 * final. GET_COLOR and ONLINE_STATUS events for this address move the seek bar on the main thread.
 * These listeners are registered in onCreateView and removed in onDestroy. A long press opens
 * InfoChangeActivity to edit the pressed tile's preset.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.MeshStatusBean;
import com.tuya.smart.common.ColorLumpBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.ColorUtils;
import com.tuya.smart.common.ByteHexEncoder;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

public class SingleCoolCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    private SparseArray<ColorLumpBean> mColorLumpSparseArray;
    private CustomSeekBar mCustomSeekBar;
    private ColorPickView mColorView;

    /**
     * Default brightness percentages for tiles 1 to 4, used when no saved colour lump exists at
     * that index.
     */
    private final int[] wcVals = new int[]{100, 75, 50, 25};

    /**
     * Parallel to tvResource: index i ties image i, label i and colour-lump index i together.
     */
    private int[] ivResource = new int[]{R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4};
    private int[] tvResource = new int[]{R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4};

    private final int[] yellowColorValues = new int[]{R.drawable.icon_temperature_3000k, R.drawable.icon_temperature_3500k,
            R.drawable.icon_temperature_4000k, R.drawable.icon_temperature_4500k};

    private final int[] coldColorValues = new int[]{R.drawable.icon_one_channel_level1, R.drawable.icon_one_channel_level2,
            R.drawable.icon_one_channel_level3, R.drawable.icon_one_channel_level4};

    /**
     * Default labels, shown in both modes when a tile has no saved lump.
     */
    private final String[] yellowColorStrings = new String[]{"100%", "75%", "50%", "25%"};

    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private int mDeviceType;
    /**
     * Brightness percent sent to the device; a seek bar position of 0.42 becomes 42 after
     * truncation.
     */
    public int mLuminanceValues;
    public boolean mIsWarm = false;

    /**
     * Shared by onValueChange and updateColor, so a send through one uses up the same window for
     * the other.
     */
    private AppUtils.RateLimiter gap = new AppUtils.RateLimiter(80L);

    private byte[] params;

    /**
     * Start brightness from the intent, default 100, used only to place the seek bar in onResume.
     */
    private int mBrightness;

    private int deviceAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_single_channel_ctrl, container, false);
        initView(view);
        initListener();
        getData();
        // Set after getData, so the first value sent without a seek bar move is 100 regardless of
        // the intent's brightness.
        mLuminanceValues = 100;
        AppContext.context.addEventListener(NotificationEvent.GET_COLOR, this);
        AppContext.context.addEventListener(NotificationEvent.ONLINE_STATUS, this);

        return view;
    }

    private void initListener() {
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float pos, final boolean isUp) {
                mLuminanceValues = (int) (pos * 100F);
                // isUp is passed through so the last position of a gesture is sent even inside the
                // limiter window.
                onValueChange(isUp);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView runs before onStart, so getData has already set deviceAddress here.
        DeviceCommander.sendCtrlDa(deviceAddress);
    }

    /**
     * 初始化数据
     */
    @Override
    public void onResume() {
        super.onResume();

        // changeMode must come first because loadData reads mColorLumpSparseArray and mIsWarm,
        // which it sets.
        changeMode();
        loadData();

        // Only addresses above 32768 get the 0.5 midpoint, posted 50 later; 32768 itself uses
        // mBrightness, e.g. 80 gives 0.8.
        if (deviceAddress > 32768) {
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(0.5F);
                }
            }, 50);
        } else {

            mCustomSeekBar.setPosition(mBrightness / 100f);
        }

    }

    private void initView(View view) {

        mImageViews = new ImageView[ivResource.length];
        mTextViews = new TextView[tvResource.length];

        mColorView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);

        // Assumes ivResource and tvResource have the same length, since one index fills both
        // arrays.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(ivResource[i]);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(tvResource[i]);
        }

    }

    @Override
    public void onClick(View v) {
        AppUtils.pulseView(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_ctrl_1:
                // A saved lump's colorValues overrides the default, e.g. an empty slot 1 gives 75.
                mLuminanceValues = mColorLumpSparseArray.get(0) == null ? wcVals[0] : mColorLumpSparseArray.get(0).colorValues;
                break;
            case R.id.iv_ctrl_2:
                mLuminanceValues = mColorLumpSparseArray.get(1) == null ? wcVals[1] : mColorLumpSparseArray.get(1).colorValues;
                break;
            case R.id.iv_ctrl_3:
                mLuminanceValues = mColorLumpSparseArray.get(2) == null ? wcVals[2] : mColorLumpSparseArray.get(2).colorValues;
                break;
            case R.id.iv_ctrl_4:
                mLuminanceValues = mColorLumpSparseArray.get(3) == null ? wcVals[3] : mColorLumpSparseArray.get(3).colorValues;
                break;
        }
        // The fixed-channel command is sent at once, bypassing the limiter. The brightness follows
        // 500 later, also forced, so it arrives after that command.
        updateColor(true, 0);

        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onValueChange(true);
            }
        }, 500);
    }

    /**
     * 切换到相应的模式
     */
    private void changeMode() {
        // Compares the type's high byte, e.g. 0xA501 >> 8 is 0xA5. That case uses lump set 0 and
        // sets mIsWarm; any other type uses set 1.
        if (mDeviceType >> 8 == 0xA5) {
            mColorView.setCWBgImg(false);
            mIsWarm = true;
            mColorLumpSparseArray = AppContext.getColorLumpSparse(0);
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setImageResource(yellowColorValues[i]);
                mTextViews[i].setText(yellowColorStrings[i]);
            }
        } else {
            mColorLumpSparseArray = AppContext.getColorLumpSparse(1);
            mColorView.setCWBgImg(true);
            mIsWarm = false;
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setImageResource(coldColorValues[i]);
                mTextViews[i].setText(yellowColorStrings[i]);
            }
        }
    }

    /**
     * Maps the pressed tile to lump index 0 to 3 and opens the editor with page type 5. Lump type
     * 0 or 1 matches the set chosen in changeMode. Returning true consumes the long press, so
     * onClick does not also fire.
     */
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();
            int index = 0;
            switch (id) {
                case R.id.iv_ctrl_1:
                    index = 0;
                    break;
                case R.id.iv_ctrl_2:
                    index = 1;
                    break;
                case R.id.iv_ctrl_3:
                    index = 2;
                    break;
                case R.id.iv_ctrl_4:
                    index = 3;
                    break;
            }
            Intent intent = new Intent(SingleCoolCtrlFragment.this.getActivity(), InfoChangeActivity.class);
            intent.putExtra("page_type", 5);
            intent.putExtra("mCurrMeshAddress", deviceAddress);
            intent.putExtra("color_id", index);
            intent.putExtra("color_lump_type", mIsWarm ? 0 : 1);
            startActivity(intent);
            return true;
        }
    };

    /**
     * 加载彩灯数据
     */
    private void loadData() {
        for (int i = 0; i < mImageViews.length; i++) {
            ColorLumpBean colorData = mColorLumpSparseArray.get(i);
            if (colorData == null) {
                mImageViews[i].setImageResource(mIsWarm ? yellowColorValues[i] : coldColorValues[i]);
                mTextViews[i].setText(yellowColorStrings[i]);
            } else {
                // The current drawable is wrapped and mutated so the tint changes only this
                // ImageView's copy, not state shared with other views using that resource.
                Drawable imageDrawableVal = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                Drawable drawable = DrawableCompat.wrap(imageDrawableVal).mutate();

                // Saved percent as a blend ratio, e.g. 75 gives 0.75 between white and the warm or
                // cold tint colour.
                float whiteRate = colorData.colorValues / 100F;

                int whiteValue;
                if (mIsWarm) {
                    whiteValue = ColorUtils.blendColors(0XFFFFFFFF, 0XFFFBB41B, whiteRate);
                } else {
                    whiteValue = ColorUtils.blendColors(0XFFFFFFFF, 0XFF00CEFC, whiteRate);
                }

                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(whiteValue));
                mImageViews[i].setImageDrawable(drawable);
                mTextViews[i].setText(colorData.colorName);
            }
        }
    }

    private void onValueChange(boolean isUP) {
        // The limiter normally gates the send; isUP sends anyway, so a release is never dropped.
        // With ||, isUP is only checked after tryAcquire fails.
        if (gap.tryAcquire() || isUP) {
            gap.tryAcquire();
            DeviceCommander.setBrightness(deviceAddress, mLuminanceValues);
        }
    }
    /**
     * 发送单路颜色指令，reqUpdate 为 true 时不受发送间隔限制
     *
     * @param reqUpdate 是否立即发送
     * @param changeTime 渐变时间
     */
    private void updateColor(boolean reqUpdate, int changeTime) {
        if (reqUpdate || gap.tryAcquire()) {
            gap.tryAcquire();
            byte r = 0;
            byte g = 0;
            byte b = 0;
            // Warm is 255 and cold 0 for 0xA5 types, and the other way round otherwise; RGB and
            // brightness stay zero.
            byte warm = (byte) (((mDeviceType >> 8) == 0xA5 ? 255 : 0) & 0xff);
            byte cold = (byte) (((mDeviceType >> 8) == 0xA5 ? 0 : 255) & 0xff);
            byte brightness = 0;

            // Nine-byte payload. changeTime is truncated to a byte, so only values 0 to 255 pass
            // unchanged.
            params = new byte[]{(byte) 0x9, r, g, b, warm, cold, brightness, (byte) changeTime, (byte) 24};
            DeviceCommander.sendCommand(deviceAddress, (byte) 0xE2, params);
        }
    }

    private void onCurrColorValue(NotificationEvent event) {
        NotificationInfo info = event.getNotificationInfo();
        // src is masked to 0 to 255, so it can only equal deviceAddress for addresses below 256.
        int src = info.src & 0xff;
        byte[] params = info.params;
        if (src == deviceAddress && params != null) {
            final int mCurrRed = params[0] & 0xff;
            final int mCurrGreen = params[1] & 0xff;
            final int mCurrBlue = params[2] & 0xff;
            final int mLuminanceCool = params[3] & 0xff;
            final int mLuminanceWarm = params[4] & 0xff;
            // This local hides the field of the same name, so only the seek bar moves and the
            // field keeps its value.
            final int mLuminanceValues = params[6] & 0xff;

            //先判定是否是红黄蓝，1.红绿蓝为255 或者红绿蓝为0；
            if (mCurrRed == mCurrGreen && mCurrRed == mCurrBlue && (mCurrRed == 255 || mCurrRed == 0)) {
            } else {
                // Reports with R, G and B equal and all 0 or all 255 are ignored. Otherwise byte 6
                // sets the seek bar on the main thread, e.g. 50 gives 0.5.
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCustomSeekBar.setPosition((float) mLuminanceValues / 100F);
                    }
                });
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches only the two event types registered in onCreateView; other types fall through
        // untouched.
        switch (event.getType()) {
            case NotificationEvent.GET_COLOR:
                onCurrColorValue((NotificationEvent) event);
                break;
            case NotificationEvent.ONLINE_STATUS:
                onOnlineStatusNotify((NotificationEvent) event);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this listener from every event type it was registered for.
        AppContext.context.removeEventListener(this);
    }

    /**
     * 处理在线状态通知
     */
    private synchronized void onOnlineStatusNotify(NotificationEvent event) {
        // A null or empty list does nothing. Entries with status 0 are skipped, and each other
        // entry for this address posts a seek bar update.
        List<MeshStatusBean.MeshStatus> mNotificationInfoList = event.getNotificationList();
        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0) {
            for (MeshStatusBean.MeshStatus notificationInfo : mNotificationInfoList) {
                final int meshAddress = notificationInfo.meshAddress;
                final int brightness = notificationInfo.brightness;
                final int status = notificationInfo.status;
                final int extraData = notificationInfo.extraData;
                if (status == 0) continue;

                if (meshAddress == deviceAddress) {
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Below 5 the bar is first set to 0 and then at once to the value, so
                            // 3 ends at 0.03.
                            if (brightness < 5) mCustomSeekBar.setPosition(0);
                            mCustomSeekBar.setPosition((brightness / 100F));
                        }
                    });
                }
            }
        }
    }

    /**
     * Hex form of the address: below 32768 it is "00" plus the encoded low byte only, so 300 and
     * 44 match. Otherwise Integer.toHexString is used, e.g. 32769 gives "8001".
     */
    String mMeshAddress;

    /**
     * Called from onCreateView, before onStart and onResume use deviceAddress and mBrightness;
     * both default when their extras are missing.
     */
    public void getData() {
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        if (deviceAddress < 32768) {
            mMeshAddress = "00" + ByteHexEncoder.encode(new byte[]{(byte) (deviceAddress)});

        } else {
            mMeshAddress = Integer.toHexString(deviceAddress);
        }
        // Looked up for any address, including the 65535 default, so an entry must exist in AppContext.meshDevices.
        mDeviceType = AppContext.meshDevices.get(deviceAddress).type;
    }


}

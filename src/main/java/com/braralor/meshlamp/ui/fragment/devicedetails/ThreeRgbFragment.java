/*
 * Lets the user set a mesh lamp's colour and brightness with a colour wheel, a brightness seek bar
 * and eight preset colour swatches, and moves those controls to match the state the lamp reports.
 * Picker and swatch choices are written into the shared red, green, blue, warm and cold fields.
 * updateColor then packs these into a nine-byte command for the device address read from the host
 * activity's intent. Seek bar moves go through onValueChange as a brightness command instead, and
 * both paths share one rate limiter. GET_COLOR and ONLINE_STATUS events are filtered by address
 * and applied to the controls through the main handler. Long-pressing a swatch opens
 * InfoChangeActivity, and its saved custom colours are reloaded in onResume.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * current color fragment
 */

public class ThreeRgbFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    private static final String TAG = ThreeRgbFragment.class.getSimpleName();

    /**
     * Last colour and levels chosen, shared by the picker, the swatches, the seek bar and the
     * command builders; each channel is masked to one byte when sent.
     */
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    public int mLuminanceValues;
    public int mWarmValues;   //暖光的值
    public int mColdVales;    //冷光的值

    private ColorPickView mColorView;
    /**
     * Stays null until the picker reports or a colour notification arrives; updateColor allocates
     * it as three zeros if it is still null.
     */
    private float[] mHsb;//颜色色盘

    private CustomSeekBar mCustomSeekBar;

    /**
     * Custom swatches keyed by index 0–7; a missing key means the swatch uses the default colour,
     * icon and name at that index.
     */
    private SparseArray<ColorLumpBean> mColorLumpSparseArray; //保存自定义的灯色列表
    private ImageView[] mImageViews;//保存彩灯的图标
    private TextView[] mTextViews;

    private int deviceAddress;
    private int mBrightness;
    private byte[] params;

    /**
     * Default swatch colours, indexed the same way as colorResource and colorStrings; iv_ctrl_1 to
     * iv_ctrl_8 map to indices 0 to 7.
     */
    private final int[] colorValues = {
            Color.RED, 0xffff8000, Color.YELLOW,
            Color.GREEN, 0xff00ffff, Color.BLUE,
            0xff8000ff, 0xffffc0cb
    };

    /**
     * default color icons
     */
    public final int[] colorResource = {
            R.drawable.icon_color_red, R.drawable.icon_color_orange,
            R.drawable.icon_color_yellow, R.drawable.icon_color_green,
            R.drawable.icon_color_cyan, R.drawable.icon_color_blue,
            R.drawable.icon_color_purple, R.drawable.icon_color_pink
    };

    public final int[] colorStrings = {
            R.string.color_red, R.string.color_orange,
            R.string.color_yellow, R.string.color_green,
            R.string.color_cyan, R.string.color_blue,
            R.string.color_purple, R.string.color_pink
    };

    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // An id outside iv_ctrl_1..8 leaves the index at 0, so the first swatch is edited.
            int customColorId = 0;
            switch (v.getId()) {
                case R.id.iv_ctrl_1:
                    customColorId = 0;
                    break;
                case R.id.iv_ctrl_2:
                    customColorId = 1;
                    break;
                case R.id.iv_ctrl_3:
                    customColorId = 2;
                    break;
                case R.id.iv_ctrl_4:
                    customColorId = 3;
                    break;
                case R.id.iv_ctrl_5:
                    customColorId = 4;
                    break;
                case R.id.iv_ctrl_6:
                    customColorId = 5;
                    break;
                case R.id.iv_ctrl_7:
                    customColorId = 6;
                    break;
                case R.id.iv_ctrl_8:
                    customColorId = 7;
                    break;
                default:
                    break;
            }
            Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            // The receiving screen reads these extras. Page type 3 and colour-lump type 3 match
            // the AppContext.getColorLumpSparse(3) lookup in onResume.
            intent.putExtra("page_type", 3);
            intent.putExtra("mCurrMeshAddress", deviceAddress);
            intent.putExtra("color_id", customColorId);
            intent.putExtra("color_lump_type", 3);
            startActivity(intent);
            return true;
        }
    };

    /**
     * Shared by updateColor and onValueChange, so colour and brightness sends draw on the same
     * limiter.
     */
    private AppUtils.RateLimiter gap = new AppUtils.RateLimiter(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_three_ctrl, container, false);
        initView(view);
        initListener();
        getData();
        // Set after getData, so the full 100 luminance is in place before any seek bar callback
        // changes it.
        mLuminanceValues = 100;
        mColorView.setBackgroundImg(true);
        // Both registrations are removed together in onDestroy through removeEventListener(this).
        AppContext.context.addEventListener(NotificationEvent.GET_COLOR, this);
        AppContext.context.addEventListener(NotificationEvent.ONLINE_STATUS, this);
        return view;
    }

    /**
     * 初始化相关监听事件
     */
    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean reqUpdate) {
                mHsb = hsb;
                // HSB convert to the RGB
                int color = new BitmapUtils.HsvColor(mHsb[0], mHsb[1], mHsb[2]).getArgb();
                // Picking from the wheel clears warm and cold, so the command carries pure RGB
                // with CTL 1; reqUpdate true sends even when the limiter would refuse.
                mRedValues = Color.red(color);
                mGreenValues = Color.green(color);
                mBlueValues = Color.blue(color);
                mColdVales = 0;
                mWarmValues = 0;
                updateColor(reqUpdate,1);
            }
        });

        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean reqUpdate) {
                // Truncates rather than rounds; for example, position 0.555 gives 55.
                mLuminanceValues = (int) (position * 100);
                onValueChange(reqUpdate);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, using the address already set by getData in onCreateView.
        DeviceCommander.sendCtrlDa(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so edits made in InfoChangeActivity after a long press show
        // when the user returns.
        mColorLumpSparseArray = AppContext.getColorLumpSparse(3);
        loadData();
        // Addresses above 32768, including the 65535 default from getData, get full brightness
        // after a 50 ms delay rather than the intent value.
        if (deviceAddress > 32768) {
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1.0f);
                }
            }, 50);
        } else {
            // mBrightness comes from the intent as a 0–100 value, defaulting to 100.
            mCustomSeekBar.setPosition(mBrightness / 100f);
        }
    }

    /**
     * 初始化控件
     *
     * @param view view
     */
    private void initView(View view) {
        // Both arrays are sized from AppContext tables and filled in one loop over mImageViews, so AppContext.rgbTextIds
        // must be at least as long as AppContext.rgbImageIds.
        mImageViews = new ImageView[AppContext.rgbImageIds.length];
        // loadData also indexes colorResource and colorStrings by the same i, so rgbImageIds may
        // hold at most eight ids.
        mTextViews = new TextView[AppContext.rgbTextIds.length];

        mColorView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(AppContext.rgbImageIds[i]);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(AppContext.rgbTextIds[i]);
        }
    }

    /**
     * 加载相关数据
     */
    private void loadData() {
        // Requires onResume to have set mColorLumpSparseArray first; calling it earlier fails on a
        // null array.
        for (int i = 0; i < mImageViews.length; i++) {
            ColorLumpBean colorLumpBean = mColorLumpSparseArray.get(i);
            if (colorLumpBean == null) {
                //初始化默认彩色
                mImageViews[i].setImageResource(colorResource[i]);
                mTextViews[i].setText(getString(colorStrings[i]));
            } else {
                // The tint is applied to whatever drawable the view shows at the moment, and
                // mutate keeps it from changing other users of the same drawable state.
                Drawable drawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);

                Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(colorLumpBean.colorValues));
                mImageViews[i].setImageDrawable(wrapDrawable);
                mTextViews[i].setText(colorLumpBean.colorName);
            }
        }
    }

    //预设颜色灯的点击事件
    @Override
    public void onClick(View v) {
        AppUtils.pulseView(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                // A custom entry's colour takes priority; otherwise the default at the same index
                // is used, and -1 clears warm and cold.
                transformColor(mColorLumpSparseArray.get(0) == null ? colorValues[0] : mColorLumpSparseArray.get(0).colorValues, -1);
                break;
            case R.id.iv_ctrl_2:
                transformColor(mColorLumpSparseArray.get(1) == null ? colorValues[1] : mColorLumpSparseArray.get(1).colorValues, -1);
                break;
            case R.id.iv_ctrl_3:
                transformColor(mColorLumpSparseArray.get(2) == null ? colorValues[2] : mColorLumpSparseArray.get(2).colorValues, -1);
                break;
            case R.id.iv_ctrl_4:
                transformColor(mColorLumpSparseArray.get(3) == null ? colorValues[3] : mColorLumpSparseArray.get(3).colorValues, -1);
                break;
            case R.id.iv_ctrl_5:
                transformColor(mColorLumpSparseArray.get(4) == null ? colorValues[4] : mColorLumpSparseArray.get(4).colorValues, -1);
                break;
            case R.id.iv_ctrl_6:
                transformColor(mColorLumpSparseArray.get(5) == null ? colorValues[5] : mColorLumpSparseArray.get(5).colorValues, -1);
                break;
            case R.id.iv_ctrl_7:
                transformColor(mColorLumpSparseArray.get(6) == null ? colorValues[6] : mColorLumpSparseArray.get(6).colorValues, -1);
                break;
            case R.id.iv_ctrl_8:
                transformColor(mColorLumpSparseArray.get(7) == null ? colorValues[7] : mColorLumpSparseArray.get(7).colorValues, -1);
                break;
        }
    }



    /**
     * 颜色改变
     *
     * @param cw change cw and ww
     */
    private void transformColor(int colorValue, int cw) {
        mRedValues = Color.red(colorValue);
        mGreenValues = Color.green(colorValue);
        mBlueValues = Color.blue(colorValue);

        // -1 means pure RGB; any other value splits 255 between the two white channels, for
        // example cw 200 gives cold 200 and warm 55.
        if (cw == -1) {
            mColdVales = 0;
            mWarmValues = 0;
        } else {
            mColdVales = cw;
            mWarmValues = 255 - cw;
        }
        mColorView.setPoint(AppUtils.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
        // Swatch taps always send (limit true) and mark the command with CTL 0.
        updateColor(true,0);
    }


    /**
     * 刷新颜色状态
     *
     * @param limit 间隔限制
     */
    private void updateColor(boolean limit,int CTL) {//CTL 1 表示用色盘 ; 0 表示用色卡
        if (mHsb == null) {
            mHsb = new float[3];
        }

        // When limit is true the first tryAcquire is short-circuited, so this call still registers
        // the send with the limiter.
        if (limit || this.gap.tryAcquire()) {
            this.gap.tryAcquire();

            //active light device
            byte r = (byte) (mRedValues & 0xff);
            byte g = (byte) (mGreenValues & 0xff);
            byte b = (byte) (mBlueValues & 0xff);
            byte warm = (byte) (mWarmValues & 0xff);
            byte cold = (byte) (mColdVales & 0xff);
            // A luminance of 100 fits in one unsigned byte, so the mask does not change it.
            byte brightness = (byte) (mLuminanceValues & 0xff);

            if (deviceAddress >0) {
                brightness =(byte) 0;
            }
            //params:[09 R G B W C brightness CTL 07]
            params = new byte[]{0x09, r, g, b, warm, cold, brightness,(byte)CTL,0x07};
            DeviceCommander.sendCommand(deviceAddress, (byte) 0xe2, params);
        }
    }

    /**
     * 亮度值改变
     *
     * @param limit gap limit
     */
    private void onValueChange(boolean limit) {
        // Operands are reversed compared with updateColor, so here the limiter is consulted even
        // when limit is true.
        if (this.gap.tryAcquire() || limit) {
            this.gap.tryAcquire();
            DeviceCommander.setBrightness(deviceAddress, mLuminanceValues);
        }
    }


    /**
     * @param event is the event acquired
     */
    private void onCurrColorValue(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getNotificationInfo();
        // Only the low byte of src is kept, so a notification can match only when deviceAddress is
        // in 0–255.
        int srcAddress = notificationInfo.src & 0xFF;
        byte[] params = notificationInfo.params;

        if (srcAddress != deviceAddress || params == null) {
            return;
        }

        // params must hold at least seven bytes; index 6 is read as the brightness, the same slot
        // used in the outgoing command.
        final int mCurrRed = params[0] & 0xFF;
        final int mCurrGreen = params[1] & 0xFF;
        final int mCurrBlue = params[2] & 0xFF;
        // This local shadows the field, so a reported brightness moves the seek bar without
        // directly overwriting mLuminanceValues.
        final int mLuminanceValues = params[6] & 0xFF;

        //skip pure white and pure black
        if ((mCurrRed != mCurrGreen || mCurrRed != mCurrBlue) || (mCurrRed != 0xFF && mCurrRed != 0x00)) {
            // Notifications may arrive off the UI thread, so view changes are posted to the main
            // handler.
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHsb = AppUtils.rgbToHsb(mCurrRed, mCurrGreen, mCurrBlue);
                    mColorView.setPoint(mHsb);
                    mCustomSeekBar.setPosition(mLuminanceValues / 100.0f);
                }
            });
        }

    }

    @Override
    public void performed(Event<String> event) {
        // Both branches cast to NotificationEvent, so only events of that class may carry these
        // two types.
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
        AppContext.context.removeEventListener(this);
    }

    /**
     * online status notify
     *
     * @param event event
     */
    private synchronized void onOnlineStatusNotify(NotificationEvent event) {
        List<MeshStatusBean.MeshStatus> mNotificationInfoList = event.getNotificationList();
        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0) {
            for (MeshStatusBean.MeshStatus notificationInfo : mNotificationInfoList) {
                int mesh = notificationInfo.meshAddress;
                final int brightness = notificationInfo.brightness;
                final int status = notificationInfo.status;
                final int extraData = notificationInfo.extraData;
                if (status != 0&&( mesh == deviceAddress)) {
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Brightness under 5 snaps the bar to zero; for example, 3 gives 0.0
                            // and 42 gives 0.42.
                            if(brightness < 5){
                                mCustomSeekBar.setPosition(0.0f);
                            }else {
                                mCustomSeekBar.setPosition(brightness / 100.0f);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Needs an attached activity; without extras the values default to 100 brightness and address
     * 65535.
     */
    public void getData() {
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
    }
}

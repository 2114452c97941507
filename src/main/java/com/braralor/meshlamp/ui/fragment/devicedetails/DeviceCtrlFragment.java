/*
 * Lets the user set a mesh lamp's color, white balance and brightness, and keeps the picker and
 * brightness bar in step with what the lamp reports. Picker drags, preset taps and slider moves
 * each write the shared red, green, blue, cold, warm and luminance fields, and then send either a
 * 9-byte color packet or a brightness command to the current address. Outside a user action, sends
 * pass through one 80 ms rate limiter. Color and online-status notifications come in through the
 * application's event listeners, and view updates are posted to the main handler. Long-pressing a
 * preset opens an editor for that slot, and onResume reloads the slots each time the screen comes
 * back.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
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
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

public class DeviceCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    /**
     * Used only as a log tag.
     */
    private static final String TAG = DeviceCtrlFragment.class.getSimpleName();

    private ColorPickView mColorView;
    private CustomSeekBar mCustomSeekBar;
    private ImageView mIvChangeMode;
    private TextView mTvChangeMode;
    private TextView[] mTextViews;
    private ImageView[] mImageViews;
    /**
     * True in color mode and false in white mode; chooses the slot keys, the picker background and
     * the last byte of the packet.
     */
    private boolean isColor = true;
    /**
     * Last hue/saturation/brightness triple from the picker or from the lamp; updateColor creates
     * an empty one if it is still null.
     */
    private float[] mHsb;
    /**
     * Saved preset slots of type 6, keyed 0–6 for color mode and 10–16 for white mode; a missing
     * key falls back to the built-in preset.
     */
    private SparseArray<ColorLumpBean> mColorLumpSparseArray;
    /**
     * Brightness passed in the "brightness" intent extra, from 0 to 100, used to place the slider
     * on resume.
     */
    private int mBrightness;
    /**
     * Mesh address from the "mCurrMeshAddress" extra; it defaults to 65535 when the extra is
     * absent.
     */
    private int deviceAddress;
    //渐变色值
    private final int[] colorValues = new int[]{0xffff0000, 0xffff8000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xff8000ff, 0xffffc0cb};
    /**
     * Holds the last packet built by updateColor; it is rebuilt on every send.
     */
    private byte[] params;
    /**
     * Each channel is kept as 0–255 and masked to one byte when it is sent.
     */
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    public int mColdVales; //白色值（冷）
    public int mWarmValues; //白色值（暖）
    /**
     * Slider position times 100, so 0.75 gives 75; onCreateView starts it at 100.
     */
    public int mLuminanceValues;//亮度值

    /**
     * 控制限频器
     */
    private AppUtils.RateLimiter gap = new AppUtils.RateLimiter(80L);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View lookups in initView must happen before initListener, because the listeners are
        // attached to those views.
        View view = inflater.inflate(R.layout.fragment_device_ctrl, container, false);
        initView(view);
        initListener();
        // getData reads deviceAddress before any command is sent; onStart is the first place that
        // sends one.
        getData();
        mLuminanceValues = 100;
        //设备发送事件
        LitecrystalApplication application = ((LitecrystalApplication) getActivity().getApplicationContext());
        // Listeners are registered on every view creation; onDestroy removes them through AppContext.context.
        application.addEventListener(NotificationEvent.GET_COLOR, this);
        // Events arrive through performed(), which sends each type to its handler.
        application.addEventListener(NotificationEvent.ONLINE_STATUS, this);
        return view;
    }

    /**
     * 初始化Listener
     */
    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean fromUser) {
                // In white mode the picker's saturation alone sets the white mix, and the RGB
                // channels are cleared.
                if (isColor) {
                    mHsb = hsb;
                    final BitmapUtils.HsvColor hsv = new BitmapUtils.HsvColor(mHsb[0], mHsb[1], mHsb[2]);
                    int color = hsv.getArgb();
                    mRedValues = Color.red(color);
                    mGreenValues = Color.green(color);
                    mBlueValues = Color.blue(color);
                    mColdVales = 0;
                    mWarmValues = 0;
                } else {
                    mRedValues = 0;
                    mGreenValues = 0;
                    mBlueValues = 0;
                    // Example: saturation 0.4 gives cold (int)(0.4*255)=102 and warm 255-102=153,
                    // so the two always add up to 255.
                    mColdVales = (int) (hsb[1] * 255);
                    mWarmValues = 255 - mColdVales;
                }
                // Picker changes pass delay 1 in the packet, while preset taps pass 0.
                updateColor(fromUser, 1);
            }
        });
        mIvChangeMode.setOnClickListener(this);
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float value, boolean fromUser) {
                // Example: a slider value of 0.42 gives luminance 42.
                mLuminanceValues = (int) (value * 100);
                onValueChange(fromUser);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent each time the fragment becomes visible, before the user changes anything.
        DeviceCommander.sendCtrlDa(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that slots edited in the long-press editor are shown on
        // return.
        mColorLumpSparseArray = AppContext.getColorLumpSparse(6);
        changeMode();
        // Addresses above 32768, such as the 65535 default, place the slider at full after a 50 ms
        // post; lower addresses use the brightness extra.
        if (deviceAddress > 32768) {
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1);
                }
            }, 50);
        } else
            mCustomSeekBar.setPosition(mBrightness / 100f);
    }

    /**
     * 初始化UI
     */
    private void initView(View view) {
        // Both arrays take their size from ctrlImageIds, so ctrlTextIds must be at least as long.
        mImageViews = new ImageView[AppContext.ctrlImageIds.length];
        mTextViews = new TextView[AppContext.ctrlImageIds.length];
        mColorView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(AppContext.ctrlImageIds[i]);
            //添加点击事件
            mImageViews[i].setOnClickListener(this);
            // The long-press listener field is already set when initView runs, because field
            // initializers run before onCreateView.
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(AppContext.ctrlTextIds[i]);
        }
        mIvChangeMode = (ImageView) view.findViewById(R.id.change_mode);
        mTvChangeMode = (TextView) view.findViewById(R.id.change_mode_text);
    }

    @Override
    public void onClick(View v) {
        AppUtils.pulseView(v);
        switch (v.getId()) {
            // The toggle only changes the mode and repaints the slots; nothing is sent until a
            // color is picked.
            case R.id.change_mode: //切换模式
                isColor = !isColor;
                changeMode();
                break;
            case R.id.iv_ctrl_1:
                // In color mode, slot n is key n-1 with a fallback to colorValues[n-1]; in white
                // mode, key n+9 with a fallback to defaultColors[0][n-1]*255, truncated, passed as
                // the cold value with RGB set to 0.
                if (isColor)
                    transformColor(mColorLumpSparseArray.get(0) == null ? colorValues[0] : mColorLumpSparseArray.get(0).colorValues, -1);
                else
                    transformColor(0, mColorLumpSparseArray.get(10) == null ? (int) (AppContext.defaultColors[0][0] * 255.0) : mColorLumpSparseArray.get(10).colorValues);
                break;
            case R.id.iv_ctrl_2:
                if (isColor)
                    transformColor(mColorLumpSparseArray.get(1) == null ? colorValues[1] : mColorLumpSparseArray.get(1).colorValues, -1);
                else
                    transformColor(0, mColorLumpSparseArray.get(11) == null ? (int) (AppContext.defaultColors[0][1] * 255.0) : mColorLumpSparseArray.get(11).colorValues);
                break;
            case R.id.iv_ctrl_3:
                if (isColor)
                    transformColor(mColorLumpSparseArray.get(2) == null ? colorValues[2] : mColorLumpSparseArray.get(2).colorValues, -1);
                else
                    transformColor(0, mColorLumpSparseArray.get(12) == null ? (int) (AppContext.defaultColors[0][2] * 255.0) : mColorLumpSparseArray.get(12).colorValues);
                break;
            case R.id.iv_ctrl_4:
                if (isColor)
                    transformColor(mColorLumpSparseArray.get(3) == null ? colorValues[3] : mColorLumpSparseArray.get(3).colorValues, -1);
                else
                    transformColor(0, mColorLumpSparseArray.get(13) == null ? (int) (AppContext.defaultColors[0][3] * 255.0) : mColorLumpSparseArray.get(13).colorValues);
                break;
            case R.id.iv_ctrl_5:
                if (isColor)
                    transformColor(mColorLumpSparseArray.get(4) == null ? colorValues[4] : mColorLumpSparseArray.get(4).colorValues, -1);
                else
                    transformColor(0, mColorLumpSparseArray.get(14) == null ? (int) (AppContext.defaultColors[0][4] * 255.0) : mColorLumpSparseArray.get(14).colorValues);
                break;
            case R.id.iv_ctrl_6:
                if (isColor)
                    transformColor(mColorLumpSparseArray.get(5) == null ? colorValues[5] : mColorLumpSparseArray.get(5).colorValues, -1);
                else
                    transformColor(0, mColorLumpSparseArray.get(15) == null ? (int) (AppContext.defaultColors[0][5] * 255.0) : mColorLumpSparseArray.get(15).colorValues);
                break;
            case R.id.iv_ctrl_7:
                if (isColor)
                    transformColor(mColorLumpSparseArray.get(6) == null ? colorValues[6] : mColorLumpSparseArray.get(6).colorValues, -1);
                else
                    transformColor(0, mColorLumpSparseArray.get(16) == null ? (int) (AppContext.defaultColors[0][6] * 255.0) : mColorLumpSparseArray.get(16).colorValues);
                break;
        }
    }

    /**
     * 设置背景色和白色亮温
     */
    private void transformColor(int color, int cw) {
        // Color.red/green/blue take the RGB bytes of an ARGB int; in white mode color is 0, so all
        // three become 0.
        mRedValues = Color.red(color);
        mGreenValues = Color.green(color);
        mBlueValues = Color.blue(color);
        // A cw of -1 means color mode with both whites off; any other cw is used as cold, and warm
        // takes the rest of 255.
        if (cw == -1) {
            mColdVales = 0;
            mWarmValues = 0;
        } else {
            mColdVales = cw;
            mWarmValues = 255 - mColdVales;
        }
        // The picker is moved to match, so the next drag starts from the chosen preset; in white
        // mode the point is hue 90, saturation cold/255, full brightness.
        if (isColor)
            mColorView.setPoint(AppUtils.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
        else
            mColorView.setPoint(new float[]{90, mColdVales / 255f, 1});
        // Preset taps count as user actions, so the rate limiter never blocks them.
        updateColor(true, 0);
    }

    /**
     * 切换光亮色和白色模式
     */
    private void changeMode() {
        mColorView.setBackgroundImg(isColor);
        // The toggle shows the mode you would switch to, not the current one.
        mIvChangeMode.setImageResource(isColor ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        mTvChangeMode.setText(isColor ? getString(R.string.white_light) : getActivity().getString(R.string.color));
        for (int i = 0; i < mImageViews.length; i++) {
            // Slots take keys i in color mode and i+10 in white mode, the same mapping that
            // onClick and the long-press editor use.
            ColorLumpBean lumpBean = mColorLumpSparseArray.get(isColor ? i : i + 10);
            if (lumpBean == null) {
                mImageViews[i].setImageResource(isColor ? AppContext.colorIconIds[i] : AppContext.warmIconIds[i]);
                mTextViews[i].setText(isColor ? getString(AppContext.labelIds[i]) : getString(AppContext.warmLabelIds[i]));
            } else {
                // A saved slot tints the image the view already holds; it is cleared first, then
                // wrapped and mutated so that the tint does not spread to other users of the same
                // drawable.
                Drawable normalDrawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                Drawable compatDrawable = DrawableCompat.wrap(normalDrawable).mutate();
                Log.i("TestData", "warm" + lumpBean.colorValues);
                if (isColor)
                    DrawableCompat.setTintList(compatDrawable, ColorStateList.valueOf(lumpBean.colorValues));
                else {
                    // Example: a stored cold value of 255 gives per 1.0, which blends fully toward
                    // one end of the two fixed colors, and 0 gives the other end.
                    float per = lumpBean.colorValues / 255f;
                    int color = ColorUtils.blendColors(0xfffbb41b, 0xffffffff, per);
                    DrawableCompat.setTintList(compatDrawable, ColorStateList.valueOf(color));
                    Log.i("TestData", "warmColor" + color);
                }
                mImageViews[i].setImageDrawable(compatDrawable);
                // A saved slot shows its own name in place of the built-in label.
                mTextViews[i].setText(lumpBean.colorName);
            }
        }
    }

    /**
     * 更新颜色
     */
    private void updateColor(boolean fromUser, int delay) {
        if (isColor) {
            // This happens before the first send, because mHsb stays null until the picker or a
            // notification sets it.
            if (mHsb == null)
                mHsb = new float[3];
            // A user action always sends; other changes are sent only when the rate limiter gap
            // allows, and gap.tryAcquire() is called again to restart its window.
            if (fromUser || gap.tryAcquire()) {
                gap.tryAcquire();
                // Each channel keeps only its low 8 bits, so 300 would be sent as 44.
                byte mRed = (byte) (mRedValues & 0xff);
                byte mGreen = (byte) (mGreenValues & 0xff);
                byte mBlue = (byte) (mBlueValues & 0xff);
                byte mWarm = (byte) (mWarmValues & 0xff);
                byte mCold = (byte) (mColdVales & 0xff);
                byte mBright = (byte) (mLuminanceValues & 0xff);
                // For any positive address, byte 6 goes out as 0, not the slider value.
                if (deviceAddress > 0)
                    mBright = 0;
                // Packet layout: length 9, red, green, blue, warm, cold, brightness, delay, and
                // then the mode byte, 0x07 here for color mode.
                params = new byte[9];
                params[0] = (byte) 0x09;
                params[1] = mRed;
                params[2] = mGreen;
                params[3] = mBlue;
                params[4] = mWarm;
                params[5] = mCold;
                params[6] = mBright;
                params[7] = (byte) delay;
                params[8] = (byte) 0x07;
                // 0xE2 is the opcode used for every color packet on this screen.
                DeviceCommander.sendCommand(deviceAddress, (byte) 0xE2, params);
            }
        } else {
            // This branch builds the same packet as the color branch; the only difference is the
            // final mode byte, 0x18.
            if (fromUser || gap.tryAcquire()) {
                gap.tryAcquire();
                byte mRed = (byte) (mRedValues & 0xff);
                byte mGreen = (byte) (mGreenValues & 0xff);
                byte mBlue = (byte) (mBlueValues & 0xff);
                byte mWarm = (byte) (mWarmValues & 0xff);
                byte mCold = (byte) (mColdVales & 0xff);
                byte mBright = (byte) (mLuminanceValues & 0xff);
                if (deviceAddress > 0)
                    mBright = 0;
                params = new byte[9];
                params[0] = (byte) 0x09;
                params[1] = mRed;
                params[2] = mGreen;
                params[3] = mBlue;
                params[4] = mWarm;
                params[5] = mCold;
                params[6] = mBright;
                params[7] = (byte) delay;
                params[8] = (byte) 0x18;
                DeviceCommander.sendCommand(deviceAddress, (byte) 0xE2, params);
            }
        }
    }

    /**
     * 亮度变化监听
     * isUP为true时总是发送指令,否则按限频发送
     */
    private void onValueChange(boolean isUP) {
        // tryAcquire is called first, so even a user-driven change uses up the limiter window
        // before the brightness is sent.
        if (gap.tryAcquire() || isUP) {
            gap.tryAcquire();
            // Brightness is sent as 0–100 through its own command, not inside the color packet.
            DeviceCommander.setBrightness(deviceAddress, mLuminanceValues);
        }
    }

    /**
     * 获取当前颜色值
     */
    private void onCurrColorValue(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getNotificationInfo();
        // Only the low byte of the source address is compared with deviceAddress.
        int src = notificationInfo.src & 0xff;
        final byte[] params = notificationInfo.params;
        if (src == deviceAddress && params != null) {
            // Reads bytes 0–2 as RGB and byte 6 as brightness, so params needs at least seven
            // bytes.
            final int mCurrRed = params[0] & 0xff;
            final int mCurrGreen = params[1] & 0xff;
            final int mCurrBlue = params[2] & 0xff;
            final int mLuminanceValues = params[6] & 0xff;
            // Pure white (255,255,255) and pure black (0,0,0) reports are ignored, while a gray
            // such as (128,128,128) or any tinted color moves the picker.
            if (mCurrRed != mCurrGreen || mCurrRed != mCurrBlue || (mCurrRed != 255 && mCurrRed != 0)) {
                // Notifications arrive off the UI thread, so view updates are posted to the AppContext.mainHandler
                // handler.
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHsb = AppUtils.rgbToHsb(mCurrRed, mCurrGreen, mCurrBlue);
                        mColorView.setPoint(mHsb);
                        // Example: a reported brightness of 60 places the slider at 0.6.
                        mCustomSeekBar.setPosition(((float) mLuminanceValues) / 100);
                    }
                });
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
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
        if (AppContext.context != null)
            AppContext.context.removeEventListener(this);
    }

    /**
     * Synchronized, so status lists are handled one at a time; UI changes are still posted to the
     * main handler.
     */
    private synchronized void onOnlineStatusNotify(NotificationEvent event) {
        List<MeshStatusBean.MeshStatus> mNotificationInfoList = event.getNotificationList();
        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0) {
            for (MeshStatusBean.MeshStatus notificationInfo : mNotificationInfoList) {
                final int meshAddress = notificationInfo.meshAddress;
                final int brightness = notificationInfo.brightness;
                int status = notificationInfo.status;
                int color = notificationInfo.extraData;
                // A status of 0 is skipped, and only entries for this fragment's address move the
                // slider.
                if (status != 0 && meshAddress == deviceAddress) {
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a brightness of 3 snaps the slider to 0, and 50 places it
                            // at 0.5.
                            if (brightness < 5) {
                                mCustomSeekBar.setPosition(0);
                            } else {
                                mCustomSeekBar.setPosition(((float) brightness) / 100);
                            }
                        }
                    });
                }
            }
        }
    }

    public void getData() {
        // Called from onCreateView, so the host activity's intent must carry these extras for the
        // right lamp to be controlled.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
    }

    /**
     * 彩灯长按响应事件
     */
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            //判断是否绑定了设备
            if (deviceAddress > 0) {
                //根据isColor判断是彩光还是白光
                int colorId = 0;
                // Uses the same slot keys as changeMode: 0–6 in color mode and 10–16 in white
                // mode.
                switch (view.getId()) {
                    case R.id.iv_ctrl_1:
                        colorId = isColor ? 0 : 10;
                        break;
                    case R.id.iv_ctrl_2:
                        colorId = isColor ? 1 : 11;
                        break;
                    case R.id.iv_ctrl_3:
                        colorId = isColor ? 2 : 12;
                        break;
                    case R.id.iv_ctrl_4:
                        colorId = isColor ? 3 : 13;
                        break;
                    case R.id.iv_ctrl_5:
                        colorId = isColor ? 4 : 14;
                        break;
                    case R.id.iv_ctrl_6:
                        colorId = isColor ? 5 : 15;
                        break;
                    case R.id.iv_ctrl_7:
                        colorId = isColor ? 6 : 16;
                        break;
                }
                Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
                // Page type 3 edits a color slot and 4 edits a white slot; color_lump_type 6
                // matches the type that onResume reloads.
                intent.putExtra("page_type", isColor ? 3 : 4);
                intent.putExtra("mCurrMeshAddress", deviceAddress);
                intent.putExtra("color_id", colorId);
                intent.putExtra("color_lump_type", 6);
                startActivity(intent);
                // Returning true consumes the long press, so the preset's tap action does not also
                // run.
                return true;
            } else {
                showToast(getString(R.string.login_remind));
            }
            return false;
        }
    };

}

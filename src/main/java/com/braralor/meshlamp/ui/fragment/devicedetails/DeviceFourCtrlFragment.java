/*
 * Drives one mesh lamp from a control screen with two modes: colour, with a colour picker and
 * preset swatches, and white, with warm or cold presets. getData reads the lamp address and
 * brightness from the host activity's intent, and the lamp type decides whether white mode uses
 * the cold channel or the warm one. Picker moves, swatch clicks and slider moves fill the shared
 * red, green, blue, warm, cold and luminance fields. updateColor packs those fields into a colour
 * frame, and onValueChange sends brightness. Mesh notifications for the same address feed back
 * into the picker and the slider. All UI updates go through AppContext.mainHandler.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.ColorLumpBean;
import com.tuya.smart.common.ColorUtils;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.common.MeshStatusBean;
import com.tuya.smart.common.NotificationEvent;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * Listens for clicks on the swatches and the mode toggles, and for the GET_COLOR and ONLINE_STATUS
 * events registered in onCreateView.
 */
public class DeviceFourCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    private static final String TAG = DeviceFourCtrlFragment.class.getSimpleName();
    private ColorPickView mColorView; // 设备调色
    private CustomSeekBar mCustomSeekBar;

    /**
     * Last hue, saturation and brightness triple from the picker or from a lamp report;
     * updateColor makes sure it is not null in colour mode.
     */
    private float[] mHsb;
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    public int mWarmValues;
    /**
     * Cold white channel level, 0 to 255, set to 0 or 255 by the white-mode paths.
     */
    public int mColdVales;
    /**
     * Brightness percentage, 0 to 100, sent both as the brightness byte of the colour frame and
     * through setBrightness.
     */
    public int mLuminanceValues;
    private byte[] params;

    private int mDeviceType;
    private ImageView mIvChangeMode; // 切换彩光/裸白模式
    private ImageView mIvGroupChangeMode;
    private TextView mTvChangeMode, mTvGroupChangeMode; // 彩光/裸白tips
    private LinearLayout mColorGroup, mColorGroupMode;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private SparseArray<ColorLumpBean> mColorLumpSparseArray;
    private int deviceAddress;

    /**
     * True for colour mode, false for white mode; the mode toggles flip it and changeMode redraws
     * to match.
     */
    private boolean isColor = true; // 彩光/裸白模式切换
    /**
     * Default swatch colours by index, used when no saved colour lump exists for that slot; clicks
     * read indices 0 to 6.
     */
    private static final int[] colorValues = new int[]{0xffff0000,
            0xffff8000,
            0xffffff00,
            0xff00ff00,
            0xff00ffff,
            0xff0000ff,
            0xff8000ff,
            0xffffc0cb};

    /**
     * White-mode swatch icons for cold lamps, one per preset level; warm lamps use
     * AppContext.warmIconIds instead.
     */
    private final int[] coldColorValues = new int[]{R.drawable.icon_one_channel_level1,
            R.drawable.icon_one_channel_level2,
            R.drawable.icon_one_channel_level3,
            R.drawable.icon_one_channel_level4};

    private final String[] yellowColorStrings = new String[]{"100%", "75%", "50%", "25%"};
    /**
     * Default white-mode luminance percentages, matching the labels in yellowColorStrings slot for
     * slot.
     */
    private final int[] wcVals = new int[]{100, 75, 50, 25};

    /**
     * Throttles frequent sends from drags; paths with reqUpdate or isUp set send even when
     * tryAcquire refuses.
     */
    private AppUtils.RateLimiter gap = new AppUtils.RateLimiter(80);
    /**
     * Brightness percentage taken from the launching intent, default 100, used to place the slider
     * in onResume.
     */
    private int mBrightness;
    /**
     * Set in getData from the device type; it picks cold rather than warm output in white mode and
     * colour lump type 5 rather than 4.
     */
    boolean isCold = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_ctrl_four, container, false);
        initView(view);
        initListener();
        // getData must run before the listeners fire, because the command and notification paths
        // compare against deviceAddress.
        getData();
        // Luminance starts at full, 100, until the slider or a swatch changes it.
        mLuminanceValues = 100;
        // These registrations are undone in onDestroy through removeEventListener.
        AppContext.context.addEventListener(NotificationEvent.GET_COLOR, this);
        AppContext.context.addEventListener(NotificationEvent.ONLINE_STATUS, this);
        return view;
    }

    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean reqUpdate) {
                // In colour mode the picked HSB is turned into RGB and both white channels are
                // cleared.
                if (isColor) {
                    mHsb = hsb;
                    int color = new BitmapUtils.HsvColor(mHsb[0], mHsb[1], mHsb[2]).getArgb();
                    mRedValues = Color.red(color);
                    mGreenValues = Color.green(color);
                    mBlueValues = Color.blue(color);
                    mColdVales = 0;
                    mWarmValues = 0;
                } else {
                    mRedValues = 0;
                    mGreenValues = 0;
                    mBlueValues = 0;
                    if (isCold) {
                        mColdVales = 255;
                        mWarmValues = 0;
                    } else {
                        mColdVales = 0;
                        mWarmValues = 255;
                    }
                }
                // A change time of 1 is sent here, while swatch paths send 0.
                updateColor(reqUpdate, 1);
            }
        });

        mIvChangeMode.setOnClickListener(this);
        mIvGroupChangeMode.setOnClickListener(this);
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean isUp) {
                // Slider position 0 to 1 maps to a whole percentage by truncation, so 0.42 gives
                // 42 and 0.999 gives 99.
                mLuminanceValues = (int) (position * 100);
                onValueChange(isUp);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        DeviceCommander.sendCtrlDa(deviceAddress);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the saved swatches on every resume, key 5 for cold lamps and 4 for warm ones, so
        // edits made in InfoChangeActivity appear on return.
        mColorLumpSparseArray = AppContext.getColorLumpSparse(isCold ? 5 : 4);
        changeMode();
        // Addresses above 0x8000 get a full slider after a 50 delay on the main handler; other
        // addresses show the brightness passed in the intent, for example 60 as 0.6.
        if (deviceAddress > 0x8000) {
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1);
                }
            }, 50);
        } else {
            mCustomSeekBar.setPosition(mBrightness / 100f);
        }
    }

    /**
     * 初始化View
     *
     * @param view view
     */
    private void initView(View view) {
        // Both arrays are sized from ctrlImageIds, so ctrlTextIds must have at least as many
        // entries as the loop below reads.
        mImageViews = new ImageView[AppContext.ctrlImageIds.length];
        mTextViews = new TextView[AppContext.ctrlImageIds.length];
        mColorGroup = (LinearLayout) view.findViewById(R.id.llayout_color_group);
        mColorGroupMode = (LinearLayout) view.findViewById(R.id.llayout_color_group_change_mode);
        mColorView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);

        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(AppContext.ctrlImageIds[i]);
            mImageViews[i].setOnClickListener(this);
            // A long press opens InfoChangeActivity to edit the swatch; see mOnLongListener.
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(AppContext.ctrlTextIds[i]);
        }

        mIvChangeMode = (ImageView) view.findViewById(R.id.change_mode);
        mIvGroupChangeMode = (ImageView) view.findViewById(R.id.change_group_mode);
        mTvChangeMode = (TextView) view.findViewById(R.id.change_mode_text);
        mTvGroupChangeMode = (TextView) view.findViewById(R.id.change_group_mode_text);
    }

    @Override
    public void onClick(View v) {
        AppUtils.pulseView(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                // A saved colour lump in slot 0 overrides the default colour; -1 tells
                // transformColor to clear both white channels.
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(0) == null ? colorValues[0] : mColorLumpSparseArray.get(0).colorValues, -1);
                } else {
                    // In white mode, saved lumps live at keys 10 and up, and their value is used
                    // as the luminance percentage; without a saved lump the default is 100.
                    mLuminanceValues = mColorLumpSparseArray.get(10) == null ? wcVals[0] : mColorLumpSparseArray.get(10).colorValues;
                    // initRgb first sends the white frame with change time 0; 300 later
                    // setBrightness follows, and passing true skips the throttle.
                    initRgb();
                    AppContext.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onValueChange(true);
                        }
                    }, 300);
                }
                break;
            case R.id.iv_ctrl_2:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(1) == null ? colorValues[1] : mColorLumpSparseArray.get(1).colorValues, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(11) == null ? wcVals[1] : mColorLumpSparseArray.get(11).colorValues;
                    initRgb();
                    AppContext.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onValueChange(true);
                        }
                    }, 300);
                }
                break;
            case R.id.iv_ctrl_3:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(2) == null ? colorValues[2] : mColorLumpSparseArray.get(2).colorValues, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(12) == null ? wcVals[2] : mColorLumpSparseArray.get(12).colorValues;
                    initRgb();
                    AppContext.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onValueChange(true);
                        }
                    }, 300);
                }
                break;
            case R.id.iv_ctrl_4:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(3) == null ? colorValues[3] : mColorLumpSparseArray.get(3).colorValues, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(13) == null ? wcVals[3] : mColorLumpSparseArray.get(13).colorValues;
                    initRgb();
                    AppContext.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onValueChange(true);
                        }
                    }, 300);
                }
                break;
            // Swatches 5 to 7 act only in colour mode, since white mode shows just four presets.
            case R.id.iv_ctrl_5:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(4) == null ? colorValues[4] : mColorLumpSparseArray.get(4).colorValues, -1);
                }
                break;
            case R.id.iv_ctrl_6:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(5) == null ? colorValues[5] : mColorLumpSparseArray.get(5).colorValues, -1);
                }
                break;
            case R.id.iv_ctrl_7:
                if (isColor) {
                    transformColor(mColorLumpSparseArray.get(6) == null ? colorValues[6] : mColorLumpSparseArray.get(6).colorValues, -1);
                }
                break;
            // Both toggle buttons flip the same flag, so either one switches the mode.
            case R.id.change_mode:
            case R.id.change_group_mode:
                isColor = !isColor;
                changeMode();
                break;
        }
    }

    /**
     * Sets the channel fields for pure white: RGB off and cold or warm at 255 depending on isCold,
     * then forces an immediate send.
     */
    private void initRgb() {
        mRedValues = 0;
        mGreenValues = 0;
        mBlueValues = 0;
        if (isCold) {
            mWarmValues = 0;
            mColdVales = 255;
        } else {
            mWarmValues = 255;
            mColdVales = 0;
        }
        updateColor(true, 0);
    }

    /**
     * 改变颜色
     *
     * @param color color
     */
    private void transformColor(int color, int cw) {
        mRedValues = Color.red(color);
        mGreenValues = Color.green(color);
        mBlueValues = Color.blue(color);
        // With cw other than -1, cold is cw and warm is its complement; for example cw 200 gives
        // cold 200 and warm 55.
        if (cw == -1) {
            mColdVales = 0;
            mWarmValues = 0;
        } else {
            mColdVales = cw;
            mWarmValues = 255 - cw;
        }
        if (isColor) {
            mColorView.setPoint(AppUtils.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
        } else {
            // In white mode the picker point is placed at hue 90, with saturation taken from the
            // cold level: cold 255 gives 1.0 and cold 0 gives 0.
            float[] hsb = new float[]{90, mColdVales / 255.0f, 1};
            mColorView.setPoint(hsb);
        }
        // Swatch-driven changes always send, with change time 0.
        updateColor(true, 0);
    }

    /**
     * 切换彩光/裸白模式
     */
    private void changeMode() {
        if (!isColor) {
            mColorView.setCWBgImg(isCold);
        } else {
            mColorView.setBackgroundImg(true);
        }
        mIvChangeMode.setImageResource(isColor ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        // Colour mode refreshes every swatch view, while white mode refreshes only the first four,
        // matching the four white presets.
        for (int i = 0; i < (isColor ? mImageViews.length : 4); i++) {
            if (!isColor) {
                mColorGroup.setVisibility(View.GONE);
                mColorGroupMode.setVisibility(View.VISIBLE);
            } else {
                mColorGroup.setVisibility(View.VISIBLE);
                mColorGroupMode.setVisibility(View.GONE);
            }
            // Key i is read in colour mode and key i + 10 in white mode; these are the same keys
            // that mOnLongListener passes as color_id.
            ColorLumpBean colorLump = mColorLumpSparseArray.get(isColor ? i : i + 10);
            if (colorLump == null) {
                // With no saved lump, the built-in icon and label are restored: a colour icon, a
                // cold level icon, or a warm icon.
                mImageViews[i].setImageResource(isColor ? AppContext.colorIconIds[i] : isCold ? coldColorValues[i] : AppContext.warmIconIds[i]);
                mTextViews[i].setText(isColor ? getString(AppContext.labelIds[i]) : yellowColorStrings[i]);
            } else {
                Drawable drawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other users of the same drawable.
                Drawable wrap = DrawableCompat.wrap(drawable).mutate();
                Log.i("TestData", "warm" + colorLump.colorValues);
                if (isColor) {
                    DrawableCompat.setTintList(wrap, ColorStateList.valueOf(colorLump.colorValues));
                } else {
                    // The saved white value is scaled to a 0 to 1 blend ratio; for example 128
                    // gives about 0.502, blended against white with a base colour chosen by
                    // isCold.
                    float warmRate = colorLump.colorValues / 255.0f;
                    int warmColor;
                    if (!isCold) {
                        warmColor = ColorUtils.blendColors(0xfffbb41b, 0xffffffff, warmRate);
                    } else {
                        warmColor = ColorUtils.blendColors(0xff00cefc, 0xffffffff, warmRate);
                    }
                    DrawableCompat.setTintList(wrap, ColorStateList.valueOf(warmColor));
                }

                mImageViews[i].setImageDrawable(wrap);
                mTextViews[i].setText(colorLump.colorName);
            }
        }
    }

    /**
     * 设置照射模式和亮度
     *
     * @param reqUpdate  reqUpdate
     * @param changeTime 改变颜色的时间
     */
    private void updateColor(boolean reqUpdate, int changeTime) {
        // Colour mode sends RGB with both white channels zero and mode byte 0x07; white mode sends
        // warm and cold with RGB zero and mode byte 0x18.
        if (isColor) {
            if (mHsb == null) {
                mHsb = new float[3];
            }
            // A forced update always sends; otherwise the frame goes out only when gap allows it.
            if (reqUpdate || gap.tryAcquire()) {
                gap.tryAcquire();
                byte red = (byte) (mRedValues & 0xFF);
                byte green = (byte) (mGreenValues & 0xFF);
                byte blue = (byte) (mBlueValues & 0xFF);
                byte warm = (byte) 0;
                byte cold = (byte) 0;
                byte brightness = (byte) (mLuminanceValues & 0xFF);
                // For any positive address the brightness byte is sent as zero.
                if (deviceAddress > 0) brightness = 0;

                // Nine-byte frame: a leading 0x09, then red, green, blue, warm and cold, then
                // brightness, change time and a mode byte, sent with opcode 0xE2.
                params = new byte[]{
                        (byte) 0x09,
                        red,
                        green,
                        blue,
                        warm,
                        cold,
                        brightness,
                        (byte) changeTime,
                        (byte) 0x07,
                };
                DeviceCommander.sendCommand(deviceAddress, (byte) 0xE2, params);
            }
        } else {
            if (reqUpdate || gap.tryAcquire()) {
                gap.tryAcquire();
                byte red = (byte) 0;
                byte green = (byte) 0;
                byte blue = (byte) 0;
                byte warm = (byte) (mWarmValues & 0xFF);
                byte cold = (byte) (mColdVales & 0xFF);
                byte brightness = (byte) (mLuminanceValues & 0xFF);
                // Same brightness rule as the colour branch.
                if (deviceAddress > 0) brightness = 0;
                params = new byte[]{
                        (byte) 0x09,
                        red,
                        green,
                        blue,
                        warm,
                        cold,
                        brightness,
                        (byte) changeTime,
                        (byte) 0x18,
                };
                DeviceCommander.sendCommand(deviceAddress, (byte) 0xE2, params);
            }
        }
    }


    /**
     * 调节亮度后回调
     */
    private void onValueChange(boolean isUP) {
        // isUP, which is true when the slider is released or when a swatch schedules the call,
        // sends regardless of the throttle.
        if (gap.tryAcquire() || isUP) {
            gap.tryAcquire();
            DeviceCommander.setBrightness(deviceAddress, mLuminanceValues);
        }
    }

    private void onCurrColorValue(NotificationEvent event) {
        NotificationInfo info = event.getNotificationInfo();
        // src is masked to its low byte before it is compared with deviceAddress.
        int srcAddress = info.src & 0xFF;
        byte[] params = info.params;
        if (srcAddress == deviceAddress && params != null) {
            final int mCurrRed = params[0] & 0xFF; // 红色值
            final int mCurrGreen = params[1] & 0xFF; // 绿色值
            final int mCurrBlue = params[2] & 0xFF; // 蓝色值
            // params[6] is the brightness byte of the report, placed on the slider as a
            // percentage, so 80 gives 0.8.
            final int mLuminanceValues = params[6] & 0xFF;
            // Reports where red, green and blue are equal and each is 0 or 255 are skipped;
            // (255,255,255) is ignored, while (128,128,128) or (255,0,0) move the picker.
            if (mCurrRed != mCurrGreen || mCurrRed != mCurrBlue || (mCurrRed != 255 && mCurrRed != 0)) {
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHsb = AppUtils.rgbToHsb(mCurrRed, mCurrGreen, mCurrBlue); // 保存并计算hsb
                        mColorView.setPoint(mHsb);
                        mCustomSeekBar.setPosition(mLuminanceValues / 100f); // 设置亮度
                    }
                });

            }
        }
    }


    @Override
    public void performed(Event<String> event) {
        // Only GET_COLOR and ONLINE_STATUS are handled; other event types fall through.
        switch (event.getType()) {
            case NotificationEvent.GET_COLOR:
                this.onCurrColorValue((NotificationEvent) event);
                break;
            case NotificationEvent.ONLINE_STATUS:
                this.onOnlineStatusNotify((NotificationEvent) event);
                break;
            default:
                break;
        }
    }

    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // colorId stays 0 for any view not listed below.
            int colorId = 0;
            switch (v.getId()) {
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
            // Colour swatches open page type 3 and white swatches page type 5; the lump type extra
            // matches the key loaded in onResume.
            int page_type = isColor ? 3 : 5;
            Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            intent.putExtra("page_type", page_type);
            intent.putExtra("mCurrMeshAddress", deviceAddress);
            intent.putExtra("color_id", colorId);
            intent.putExtra("color_lump_type", isCold ? 5 : 4);
            startActivity(intent);
            // Returning true consumes the long press, so the short-click handler does not also
            // fire.
            return true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppContext.context.removeEventListener(this);
    }

    private synchronized void onOnlineStatusNotify(NotificationEvent event) {
        List<MeshStatusBean.MeshStatus> mNotificationInfoList = event.getNotificationList();
        // Empty or null lists are ignored; entries with status 0x00 or another address are
        // skipped.
        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0) {
            for (final MeshStatusBean.MeshStatus notificationInfo : mNotificationInfoList) {
                int meshAddress = notificationInfo.meshAddress;
                final int brightness = notificationInfo.brightness;
                final int status = notificationInfo.status;
                final int extraData = notificationInfo.extraData;
                if (status != 0x00) {
                    if (meshAddress == deviceAddress) {
                        AppContext.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Brightness under 5 snaps the slider to 0, so 3 shows as 0 while
                                // 50 shows as 0.5.
                                if (brightness < 5) {
                                    mCustomSeekBar.setPosition(0);
                                } else {
                                    mCustomSeekBar.setPosition(brightness / 100f);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public void getData() {
        // Both extras are read from the host activity's intent, so the fragment must already be
        // attached when this runs.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        // Throws if the address is not in meshDevices, including the 0xFFFF default used when the
        // extra is absent.
        mDeviceType = AppContext.meshDevices.get(deviceAddress).type;
        // The high byte of the type selects cold mode; for example type 0xA201 shifted right by 8
        // gives 0xA2, which sets isCold.
        isCold = (mDeviceType >> 8) == 0xA2;
    }
}

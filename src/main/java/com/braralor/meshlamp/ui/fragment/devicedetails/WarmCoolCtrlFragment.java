/*
 * Drives a warm/cool white control screen for one mesh lamp or group: a picker for the warm/cool
 * mix, a brightness slider, and eight preset swatches. onCreateView reads the target address and
 * brightness from the host activity's intent, wires the listeners and subscribes to GET_COLOR and
 * ONLINE_STATUS events; onResume reloads the presets and places the slider. User input goes out
 * through updateColor (colour packet) or onValueChange (brightness), and both share the rate
 * limiter gap. Incoming notifications for the same address move the picker and slider on the main
 * thread, and onDestroy drops the subscription.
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

public class WarmCoolCtrlFragment extends BaseFragment implements View.OnClickListener,
        EventListener<String> {
    private CustomSeekBar mCustomSeekBar;
    /**
     * Two rows of eight fractions, one column per preset slot. Row 0 scaled by 255 is the default
     * cool level for a slot with no stored preset: slot 0 gives 0, slot 3 gives (int)(0.50*255) =
     * 127, and slot 7 gives 255. Only row 0 is read in this class.
     */
    public static final double[][] cws = new double[][]{
            {0.00, 0.16, 0.33, 0.50, 0.60, 0.68, 0.82, 1.00},
            {1.00, 0.84, 0.67, 0.50, 0.40, 0.36, 0.18, 0.00}
    };
    private ColorPickView mColorView;
    private float[] mHsb;
    /**
     * The warm, cool, R, G, B and luminance fields hold the last values chosen and are read by
     * updateColor when it builds a packet. Warm is always set as 255 minus cool, so the two always
     * add up to 255.
     */
    public int mWarmValues;
    public int mColdVales;
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    /**
     * Brightness percentage, 0 to 100, taken from the slider; it starts at 100 in onCreateView.
     */
    public int mLuminanceValues;
    /**
     * Hex form of deviceAddress built in getData; for example, 32769 gives "8001".
     */
    String mMeshAddress;
    private int mBrightness;
    /**
     * Target mesh address from the intent, or 65535 when the extra is absent; values of 32768 and
     * above are treated as groups.
     */
    private int deviceAddress;
    private ImageView mIvChangeMode;
    private TextView mTvChangeMode;
    private boolean isColor = false;
    /**
     * ivResource and tvResource are parallel: index i is preset slot i, cws column i and
     * yellowColorValues[i].
     */
    private int[] ivResource = new int[]{R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4, R.id.iv_ctrl_5, R.id.iv_ctrl_6,
            R.id.iv_ctrl_7, R.id.iv_ctrl_8};
    private int[] tvResource = new int[]{R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4, R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7, R.id.tv_ctrl_8};
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    /**
     * Stored presets keyed by slot 0 to 7; a missing key means the slot uses its built-in default.
     * It is reloaded on every onResume.
     */
    private SparseArray<ColorLumpBean> mColorLumpSparseArray;
    /**
     * Default swatch icon for each slot, used by loadData when the slot has no stored preset;
     * yellowColorStrings gives the matching label.
     */
    private final int[] yellowColorValues = {R.drawable.icon_temperature_3000k, R.drawable.icon_temperature_3500k, R.drawable.icon_temperature_4000k, R.drawable.icon_temperature_4500k,
            R.drawable.icon_temperature_4800k, R.drawable.icon_temperature_5000k, R.drawable.icon_temperature_5500k, R.drawable.icon_temperature_6000k,};

    private final int[] yellowColorStrings = {R.string.temperature_3000k, R.string.temperature_3500k, R.string.temperature_4000k, R.string.temperature_4500k,
            R.string.temperature_4800k, R.string.temperature_5000k, R.string.temperature_5500k, R.string.temperature_6000k,};

    /**
     * Long press on a swatch maps it to its slot index and opens InfoChangeActivity to edit that
     * preset. color_lump_type 2 matches the key used by AppContext.getColorLumpSparse(2). An
     * unmatched view id leaves the slot at 0.
     */
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int id = 0;
            switch (v.getId()) {
                case R.id.iv_ctrl_1:
                    id = 0;
                    break;
                case R.id.iv_ctrl_2:
                    id = 1;
                    break;
                case R.id.iv_ctrl_3:
                    id = 2;
                    break;
                case R.id.iv_ctrl_4:
                    id = 3;
                    break;
                case R.id.iv_ctrl_5:
                    id = 4;
                    break;
                case R.id.iv_ctrl_6:
                    id = 5;
                    break;
                case R.id.iv_ctrl_7:
                    id = 6;
                    break;
                case R.id.iv_ctrl_8:
                    id = 7;
                    break;
            }
            Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            intent.putExtra("page_type", 4);
            intent.putExtra("mCurrMeshAddress", deviceAddress);
            intent.putExtra("color_id", id);
            intent.putExtra("color_lump_type", 2);
            startActivity(intent);
            return true;
        }
    };

    /**
     * One limiter shared by the colour and brightness paths, so picker drags and slider drags draw
     * on the same budget.
     */
    private AppUtils.RateLimiter gap = new AppUtils.RateLimiter(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListener because the listeners are attached to the views it
        // looks up. getData must run before anything reads deviceAddress.
        View view = inflater.inflate(R.layout.fragment_warm_cool_ctrl, container, false);
        initView(view);
        initListener();
        getData();
        mColorView.setBackgroundImg(false);
        mLuminanceValues = 100;
        // Both subscriptions are removed together in onDestroy.
        AppContext.context.addEventListener(NotificationEvent.GET_COLOR, this);
        AppContext.context.addEventListener(NotificationEvent.ONLINE_STATUS, this);
        return view;
    }

    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean reqUpdate) {
                // Picker input sends white only: RGB is zeroed and saturation becomes the cool
                // level. For example, hsb[1] = 0.5 gives cool 127 and warm 128. reqUpdate is
                // passed as end, so a final value goes out regardless of the limiter.
                mRedValues = 0;
                mGreenValues = 0;
                mBlueValues = 0;
                mColdVales = (int) (255 * hsb[1]);
                mWarmValues = 255 - mColdVales;
                updateColor(reqUpdate, 1);
            }
        });

        mIvChangeMode.setOnClickListener(this);

        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float currPosition, final boolean end) {
                // Slider position 0 to 1 becomes a truncated percentage; for example, 0.427 gives
                // 42.
                mLuminanceValues = (int) (currPosition * 100f);
                onValueChange(end);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a sendCtrlDa call to the device every time the fragment starts.
        DeviceCommander.sendCtrlDa(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means a preset edited in InfoChangeActivity after a long press shows up
        // when the user returns.
        mColorLumpSparseArray = AppContext.getColorLumpSparse(2);
        loadData();
        // group addresses start at 32768 and have no single brightness to show
        if (deviceAddress > 32768) {
            // For a group the slider is set to full after a 50 ms delay on the main handler. For a
            // single device it uses the intent brightness, so 80 gives position 0.8.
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

    private void initView(View view) {
        // Both arrays are sized from the resource lists, and the loop expects every listed id to
        // exist in the layout.
        mImageViews = new ImageView[ivResource.length];
        mTextViews = new TextView[tvResource.length];
        mColorView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(ivResource[i]);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(tvResource[i]);
        }
        mIvChangeMode = (ImageView) view.findViewById(R.id.change_mode);
        mTvChangeMode = (TextView) view.findViewById(R.id.change_mode_text);
    }

    @Override
    public void onClick(View v) {
        AppUtils.pulseView(v);
        int id = v.getId();
        switch (id) {
            // The mode button sends the same value as the eighth swatch, from slot 7.
            case R.id.change_mode:
                // A stored preset's colorValues overrides the default cool level from cws row 0.
                transformColor(0, mColorLumpSparseArray.get(7) == null ? ((int) (cws[0][7] * 255)) : mColorLumpSparseArray.get(7).colorValues);
                break;
            case R.id.iv_ctrl_1:
                transformColor(0, mColorLumpSparseArray.get(0) == null ? ((int) (cws[0][0] * 255)) : mColorLumpSparseArray.get(0).colorValues);
                break;
            case R.id.iv_ctrl_2:
                transformColor(0, mColorLumpSparseArray.get(1) == null ? ((int) (cws[0][1] * 255)) : mColorLumpSparseArray.get(1).colorValues);
                break;
            case R.id.iv_ctrl_3:
                transformColor(0, mColorLumpSparseArray.get(2) == null ? ((int) (cws[0][2] * 255)) : mColorLumpSparseArray.get(2).colorValues);
                break;
            case R.id.iv_ctrl_4:
                transformColor(0, mColorLumpSparseArray.get(3) == null ? ((int) (cws[0][3] * 255)) : mColorLumpSparseArray.get(3).colorValues);
                break;
            case R.id.iv_ctrl_5:
                transformColor(0, mColorLumpSparseArray.get(4) == null ? ((int) (cws[0][4] * 255)) : mColorLumpSparseArray.get(4).colorValues);
                break;
            case R.id.iv_ctrl_6:
                transformColor(0, mColorLumpSparseArray.get(5) == null ? ((int) (cws[0][5] * 255)) : mColorLumpSparseArray.get(5).colorValues);
                break;
            case R.id.iv_ctrl_7:
                transformColor(0, mColorLumpSparseArray.get(6) == null ? ((int) (cws[0][6] * 255)) : mColorLumpSparseArray.get(6).colorValues);
                break;
            case R.id.iv_ctrl_8:
                transformColor(0, mColorLumpSparseArray.get(7) == null ? ((int) (cws[0][7] * 255)) : mColorLumpSparseArray.get(7).colorValues);
                break;
            default:
                break;
        }
    }

    private void transformColor(int rgb, int ww) {
        // Every caller passes rgb 0, so R, G and B are all 0 and only the white channels carry a
        // value.
        mRedValues = Color.red(rgb);
        mGreenValues = Color.green(rgb);
        mBlueValues = Color.blue(rgb);
        mColdVales = ww;
        mWarmValues = 255 - ww;
        // Same hue 90, saturation and full brightness shape that onCurrColorValue builds. The
        // picker marker therefore lands where onColorChanged would read back the same cool level:
        // 127 gives 127/255, about 0.498.
        float[] tmpHsb = new float[]{
                90,
                (float) mColdVales / 255,
                1.0f
        };
        mColorView.setPoint(tmpHsb);
        // Effect byte 0 marks a preset; the picker sends 1. end is true, so the command is sent
        // regardless of gap.tryAcquire().
        updateColor(true, 0);
    }

    private void loadData() {
        // Resets to white mode. Each slot then shows either its default icon and label or a tinted
        // icon with the stored name.
        isColor = false;
        mColorView.setBackgroundImg(isColor);
        mTvChangeMode.setText(isColor ? getString(R.string.white_light) : getActivity().getString(R.string.color));
        for (int i = 0; i < mImageViews.length; i++) {
            ColorLumpBean colorLumpBean = mColorLumpSparseArray.get(i);
            if (colorLumpBean == null) {
                mImageViews[i].setImageResource(yellowColorValues[i]);
                mTextViews[i].setText(getString(yellowColorStrings[i]));
            } else {
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other users of the same drawable. The fraction colorValues/255 chooses the blend point
                // passed to blendColors.
                Drawable drawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
                // colorValues 0 gives 0.0 and 255 gives 1.0.
                float warmRate = ((float) colorLumpBean.colorValues / 255);
                int colorState = ColorUtils.blendColors(0xFFFBB41B, 0xFFFFFFFF, warmRate);
                DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(colorState));
                mImageViews[i].setImageDrawable(wrappedDrawable);
                mTextViews[i].setText(colorLumpBean.colorName);
            }
        }
    }

    /**
     * A command is sent only when end is true or gap.tryAcquire() returns true. This limits how often
     * values go out while a control is being dragged.
     */
    private void updateColor(boolean end, int changeTime) {

        if (end || gap.tryAcquire()) {
            // When end is true the condition short-circuits and skips tryAcquire, so this call is
            // the one that touches gap on a forced send.
            gap.tryAcquire();
            // Each value is masked to one byte. The packet layout is 9, R, G, B, warm, cool,
            // luminance, effect, 24, sent with opcode 0xE2.
            byte red = (byte) (mRedValues & 0xFF);
            byte green = (byte) (mGreenValues & 0xFF);
            byte blue = (byte) (mBlueValues & 0xFF);
            byte warm = (byte) (mWarmValues & 0xFF);
            byte cool = (byte) (mColdVales & 0xFF);
            byte luminance = (byte) (mLuminanceValues & 0xFF);
            // For every positive address, groups included, the luminance byte is sent as 0; only
            // address 0 or below carries mLuminanceValues.
            if (deviceAddress > 0) {
                luminance = 0;
            }

            // Example: a slot 3 default (cool 127) sent to a positive address gives {9, 0, 0, 0,
            // 128, 127, 0, 0, 24}.
            byte[] updateVal = {
                    9,
                    red,
                    green,
                    blue,
                    warm,
                    cool,
                    luminance,
                    (byte) changeTime,
                    24
            };
            DeviceCommander.sendCommand(deviceAddress, (byte) 0xE2, updateVal);
        }
    }

    private void onValueChange(boolean end) {
        // Here tryAcquire is evaluated before end, so unlike updateColor the limiter is consulted
        // even on a final slider value, and then once more inside.
        if (gap.tryAcquire() || end) {
            gap.tryAcquire();
            // Brightness goes through its own setBrightness call rather than the luminance byte of
            // the colour packet.
            DeviceCommander.setBrightness(deviceAddress, mLuminanceValues);
        }
    }

    private void onCurrColorValue(NotificationEvent event) {
        NotificationInfo info = event.getNotificationInfo();
        // Only the low byte of the source address is kept, so a match needs deviceAddress to lie
        // between 0 and 255.
        int notificationAddress = info.src & 0xFF;
        byte[] params = info.params;
        if (notificationAddress == deviceAddress) {
            if (params != null) {
                // Reads R, G, B, warm and cool from params indexes 0 to 4 and brightness from
                // index 6; index 5 is not read, and params must hold at least 7 bytes.
                final int mCurrRed = params[0] & 0xff;
                final int mCurrGreen = params[1] & 0xff;
                final int mCurrBlue = params[2] & 0xff;
                final int mCurrWarm = params[3] & 0xff;
                final int mCurrCool = params[4] & 0xff;
                final int mCurrBrightness = params[6] & 0xff;
                // A grey report with all channels 0 or all 255 changes nothing. Any other report,
                // grey or not, moves the picker to the reported cool level and the slider to
                // brightness/100, so 100 gives position 1.0.
                if (mCurrRed == mCurrGreen && mCurrRed == mCurrBlue) {
                    if (mCurrRed == 255 || mCurrRed == 0) {
                    } else {
                        // Notifications arrive off the UI thread, so view updates are posted to
                        // AppContext.mainHandler.
                        AppContext.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mHsb = new float[]{
                                        90,
                                        (float) mCurrCool / 255,
                                        1.0f
                                };
                                mColorView.setPoint(mHsb);
                                mCustomSeekBar.setPosition((float) mCurrBrightness / 100f);
                            }
                        });
                    }
                } else {
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mHsb = new float[]{
                                    90,
                                    (float) mCurrCool / 255,
                                    1.0f
                            };
                            mColorView.setPoint(mHsb);
                            mCustomSeekBar.setPosition((float) mCurrBrightness / 100f);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Both event types are cast to NotificationEvent, so any sender of these types must raise
        // that class.
        switch (event.getType()) {
            case NotificationEvent.GET_COLOR:
                onCurrColorValue((NotificationEvent) event);
                break;
            case NotificationEvent.ONLINE_STATUS:
                onOnlineStatusNotify((NotificationEvent) event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the fragment from every event type it registered for in onCreateView.
        AppContext.context.removeEventListener(this);
    }

    /**
     * Synchronized on the fragment, so two status batches are not walked at the same time. The
     * view update itself is posted to the main handler.
     */
    private synchronized void onOnlineStatusNotify(NotificationEvent event) {
        List<MeshStatusBean.MeshStatus> mNotificationInfoList = event.getNotificationList();

        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0) {

            for (final MeshStatusBean.MeshStatus notificationInfo : mNotificationInfoList) {
                final int meshAddress = notificationInfo.meshAddress;
                final int brightness = notificationInfo.brightness;
                final int status = notificationInfo.status;
                final int color_temp = notificationInfo.extraData;
                // Only entries with a non-zero status for this fragment's address update the
                // slider, to brightness/100.
                if (status != 0) {
                    if (meshAddress == deviceAddress) {
                        AppContext.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (brightness < 5) {
                                    mCustomSeekBar.setPosition(0);
                                }
                                mCustomSeekBar.setPosition((float) brightness / 100f);
                            }
                        });
                    }
                }
            }
        }
    }

    public void getData() {
        // Defaults: brightness 100 and address 65535. With no extras the group branch is taken and
        // mMeshAddress becomes "ffff".
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        if (deviceAddress < 32768) {
            mMeshAddress = "00" + ByteHexEncoder.encode(new byte[]{(byte) deviceAddress});
        } else {
            mMeshAddress = Integer.toHexString(deviceAddress);
        }
    }
}

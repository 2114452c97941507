/*
 * Edits one saved white-temperature slot, reusing the color-picker layout. Only the picker's
 * saturation is used, scaled to a whole number from 0 to 255. On each pick, that value is split
 * into complementary warm and bright bytes and sent to the device with opcode 0xe2. onResume loads
 * the stored value or a default, and for an existing slot it moves the picker back to it. Done and
 * Clear save or remove the slot in the per-type sparse array the same way as the other slot
 * editors.
 */
package com.braralor.meshlamp.ui.fragment.colorset;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.common.ColorLumpBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;

public class WarmSetFragment extends BaseFragment {
    private ColorPickView mColorPickView;
    private ColorLumpBean mColorLump;
    /**
     * color is the 0 to 255 mix value, and -1 means nothing has been picked or loaded, which Done
     * rejects.
     */
    private int color = -1, colorId, mType, deviceAddress;
    private TextView mTvDone;
    private Button mClearSet;
    private EditText mColorLumpName;
    private SparseArray<ColorLumpBean> mSparseArray;
    private AppUtils.RateLimiter gap = new AppUtils.RateLimiter(80);
    private byte[] params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_set, container, false);
        colorId = getActivity().getIntent().getIntExtra("color_id", 1);
        // When the intent carries no extras, the defaults are type 6, slot 1 and device address
        // 0xff.
        mType = getActivity().getIntent().getIntExtra("color_lump_type", 6);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xff);
        mSparseArray = AppContext.getColorLumpSparse(mType);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mColorPickView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        // setBackgroundImg is called with false before any listener is attached.
        mColorPickView.setBackgroundImg(false);
        mColorLumpName = (EditText) view.findViewById(R.id.color_lump_name);

        Drawable drawableLeft = getResources().getDrawable(
                R.drawable.icon_input);
        drawableLeft.setBounds(0, 0, (int) AppUtils.dpToPx(20), (int) AppUtils.dpToPx(20));
        mColorLumpName.setCompoundDrawables(null, null, drawableLeft, null);
        mColorLumpName.setCursorVisible(false);
        mColorLumpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorLumpName.setCursorVisible(true);
                mColorLumpName.setHint("");
            }
        });
        mTvDone = (TextView) view.findViewById(R.id.color_lump_set_done);
        mClearSet = (Button) view.findViewById(R.id.clear_values_set);
        mClearSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot is removed and persisted only if present; finishing happens in every
                // case.
                if (mSparseArray.get(colorId) != null) {
                    mSparseArray.remove(colorId);
                    AppContext.setColorLumpSparse(mSparseArray, mType);
                }
                getActivity().finish();
            }
        });

        mColorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean reqUpdate) {
                // Hue and brightness are discarded. A saturation of 0.5 gives 127 after
                // truncation.
                color = (int) (hsb[1] * 255);
                updateColor(color);
            }
        });
        mTvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mNewName = mColorLumpName.getText().toString().trim();
                if (TextUtils.isEmpty(mNewName)) {
                    showToast(getString(R.string.name_can_not_null));
                } else if (mNewName.getBytes().length > 16) {
                    showToast(R.string.name_too_long);
                } else if (color == -1) {
                    showToast(R.string.color_set_reminder);
                } else {
                    mColorLump.colorName = mNewName;
                    mColorLump.colorValues = color;
                    mSparseArray.put(colorId, mColorLump);
                    AppContext.setColorLumpSparse(mSparseArray, mType);
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    // Sends the warm/cold white mix to the device at deviceAddress
    private void updateColor(int color) {
        gap.tryAcquire();
        // The two channels always sum to 255, so a value of 127 sends warm 128 and bright 127,
        // each cast to a single byte.
        int warm = 0xFF - color;
        int bright = color;
        // The warm and bright bytes go in positions 4 and 5 of the nine-byte payload; the RGB
        // positions stay zero.
        params = new byte[]{0x09, 0x00, 0x00, 0x00, (byte) warm, (byte) bright, 0x00, 0x01, 0x18};
        DeviceCommander.sendCommand(deviceAddress, (byte) 0xe2, params);
    }

    @Override
    public void onResume() {
        super.onResume();
        mColorLump = AppContext.getColorLumpSparse(mType).get(colorId);
        if (mColorLump == null) {
            mColorLump = new ColorLumpBean();
            mColorLump.colorId = colorId;
            // A new slot defaults to 127, but the picker is not moved because the delayed update
            // is posted only for stored slots.
            color = 127;
        } else {
            color = mColorLump.colorValues;
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // This rebuilds a picker point with a fixed hue of 90 and full brightness,
                        // and saturation set to value/255, so 127 maps to about 0.498.
                        float[] toHsv = new float[]{90f, color / 255f, 1f};
                        mColorPickView.setPoint(toHsv);
                    }
                }
            }, 100);
            mColorLumpName.setText(mColorLump.colorName);
        }
    }
}

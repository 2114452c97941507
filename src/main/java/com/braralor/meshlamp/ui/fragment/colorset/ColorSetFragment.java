/*
 * Edits one saved color slot for a lamp. The slot id, slot type and mesh device address come from
 * the hosting activity's intent. onResume loads the stored ColorLumpBean into the picker and name
 * field, and each pick is sent straight to the device as an RGB command. Done writes the name and
 * color back into the per-type sparse array through AppContext. Clear drops the slot. onCreateView
 * must run before onResume, because onResume writes to the views it looks up.
 */
package com.braralor.meshlamp.ui.fragment.colorset;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tuya.smart.common.ColorLumpBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;

public class ColorSetFragment extends BaseFragment {
    private ColorPickView mColorPickView;
    private ColorLumpBean mColorLump;
    /**
     * color holds the last packed ARGB value that was picked or loaded, and Done refuses to save
     * it when it is 0.
     */
    private int color, colorId, mType, deviceAddress;
    private Button mBtnDone, mClearSet;
    private EditText mColorLumpName;
    private SparseArray<ColorLumpBean> mSparseArray;
    private AppUtils.RateLimiter gap = new AppUtils.RateLimiter(80);
    private byte[] params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_set, container, false);
        // When an extra is absent, the defaults are slot 1, type 4 and device address 0xff.
        colorId = getActivity().getIntent().getIntExtra("color_id", 1);
        mType = getActivity().getIntent().getIntExtra("color_lump_type", 4);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xff);
        // Clear and Done modify this array and then hand it back through setColorLumpSparse under
        // the same mType.
        mSparseArray = AppContext.getColorLumpSparse(mType);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mColorPickView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        mColorLumpName = (EditText) view.findViewById(R.id.color_lump_name);
        mBtnDone = (Button) view.findViewById(R.id.color_lump_set_done);
        mClearSet = (Button) view.findViewById(R.id.clear_values_set);

        Drawable drawableLeft = getResources().getDrawable(
                R.drawable.icon_input);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to 20dp square
        // here; it is passed in the right-hand position despite the variable name.
        drawableLeft.setBounds(0, 0, (int) AppUtils.dpToPx(20), (int) AppUtils.dpToPx(20));
        mColorLumpName.setCompoundDrawables(null, null, drawableLeft, null);
        // The cursor stays hidden until the field is tapped, and the tap also clears the hint.
        mColorLumpName.setCursorVisible(false);
        mColorLumpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorLumpName.setCursorVisible(true);
                mColorLumpName.setHint("");
            }
        });

        mClearSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array is only written back when the slot actually existed; the activity
                // finishes either way.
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
                // The picker reports hue, saturation and brightness, which are converted to one
                // ARGB int; reqUpdate is not consulted, so every callback sends a command.
                color = new BitmapUtils.HsvColor(hsb[0], hsb[1], hsb[2]).getArgb();
                updateColor(color);
            }
        });
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mNewName = mColorLumpName.getText().toString().trim();
                if (TextUtils.isEmpty(mNewName)) {
                    showToast(getString(R.string.name_can_not_null));
                } else if (mNewName.getBytes().length > 16) {
                    showToast(R.string.name_too_long);
                } else if (color == 0) {
                    showToast(R.string.color_set_reminder);
                } else {
                    // This mutates the bean loaded or created in onResume, so Done relies on
                    // onResume having run.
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

    // Sends the picked RGB color to the device at deviceAddress
    private void updateColor(int color) {
        // The tryAcquire result does not gate the send, so each color change reaches the device.
        gap.tryAcquire();
        // The cast keeps the low 8 bits, so a channel of 200 travels as the byte 0xC8 (signed
        // -56).
        byte red = (byte) Color.red(color);
        byte green = (byte) Color.green(color);
        byte blue = (byte) Color.blue(color);
        // Red, green and blue fill positions 1 to 3 of the nine-byte payload sent with opcode
        // 0xe2; the other bytes are fixed.
        params = new byte[]{0x09, red, green, blue, 0x00, 0x00, 0x00, 0x01, 0x07};
        DeviceCommander.sendCommand(deviceAddress, (byte) 0xe2, params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slot is re-read on every resume. A missing slot gets a fresh bean tagged with
        // colorId and a default of white with zero alpha.
        mColorLump = AppContext.getColorLumpSparse(mType).get(colorId);
        if (mColorLump == null) {
            mColorLump = new ColorLumpBean();
            mColorLump.colorId = colorId;
            color = 0x00ffffff;
        } else {
            color = mColorLump.colorValues;
            // The picker point is set after 100 ms on the main handler, and isAdded skips the
            // update if the fragment has been detached by then.
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // Only the RGB channels are converted back to HSB for the picker, so the
                        // stored alpha is ignored.
                        mColorPickView.setPoint(AppUtils.rgbToHsb(Color.red(color), Color.green(color), Color.blue(color)));
                    }
                }
            }, 100);
            mColorLumpName.setText(mColorLump.colorName);
        }
    }
}

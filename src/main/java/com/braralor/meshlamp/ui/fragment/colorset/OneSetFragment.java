/*
 * Edits one saved brightness slot. A CustomSeekBar position is turned into a whole percentage,
 * shown in a text view and sent with DeviceCommander.setBrightness. Sends are throttled by a rate
 * limiter, but a send always happens when the finger lifts. onResume loads the stored percentage
 * or a default and moves the bar to it after a short delay. Done stores the percentage as the
 * bean's colorValues in the per-type sparse array, and Clear removes the slot. onResume depends on
 * the views found in onCreateView.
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
import com.braralor.meshlamp.views.CustomSeekBar;

public class OneSetFragment extends BaseFragment {
    private TextView mTvShow, mTvDone;
    private Button mClearSet;
    private ColorLumpBean mColorLump;
    private int colorId, mType;
    /**
     * color is the brightness percentage rather than a color, and -1 marks it as unset, which Done
     * refuses to save.
     */
    private int color = -1, deviceAddress;
    private EditText mColorLumpName;
    private SparseArray<ColorLumpBean> mSparseArray;
    private AppUtils.RateLimiter gap = new AppUtils.RateLimiter(80);
    CustomSeekBar mCustomSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_set, container, false);
        colorId = getActivity().getIntent().getIntExtra("color_id", 1);
        // The slot type defaults to 6 here, and the other extras use the same defaults as the
        // color editor.
        mType = getActivity().getIntent().getIntExtra("color_lump_type", 6);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xff);
        mSparseArray = AppContext.getColorLumpSparse(mType);
        mTvShow = (TextView) view.findViewById(R.id.tv_data_show);
        mTvDone = (TextView) view.findViewById(R.id.color_lump_set_done);
        mClearSet = (Button) view.findViewById(R.id.clear_values_set);
        mColorLumpName = (EditText) view.findViewById(R.id.color_lump_name);

        Drawable drawableLeft = getResources().getDrawable(
                R.drawable.icon_input);
        // The input icon is bounded to 20dp square so that setCompoundDrawables can draw it at the
        // right edge of the name field.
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

        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.brightness_set);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean isUp) {
                // The position is scaled by 100 and truncated, so a position of 0.456 becomes 45
                // and is shown as "45%".
                color = (int) (position * 100);
                mTvShow.setText(color + "%");
                onValueChange(isUp);
            }
        });
        // Clearing writes the array back only if the slot existed, then closes the screen.
        mClearSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSparseArray.get(colorId) != null) {
                    mSparseArray.remove(colorId);
                    AppContext.setColorLumpSparse(mSparseArray, mType);
                }
                getActivity().finish();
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
                    // This updates the bean that onResume loaded or created and stores it under
                    // colorId.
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

    // Sends the brightness when the rate limiter allows it or the finger is lifted
    private void onValueChange(boolean isUP) {
        // Mid-drag updates are sent only when the limiter grants a slot. A lift (isUP) sends
        // regardless, so the value where the finger stops is always delivered.
        if (gap.tryAcquire() || isUP) {
            gap.tryAcquire();
            DeviceCommander.setBrightness(deviceAddress, color);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mColorLump = AppContext.getColorLumpSparse(mType).get(colorId);
        if (mColorLump == null) {
            mColorLump = new ColorLumpBean();
            mColorLump.colorId = colorId;
            // A new slot starts at 50 percent.
            color = 50;
        } else {
            color = mColorLump.colorValues;
            mColorLumpName.setText(mColorLump.colorName);
        }
        // This is posted in both branches, so a new slot also shows its 50 percent default. The
        // update runs after 100 ms and only while the fragment is still added.
        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // This reverses the percentage conversion: 50 becomes a bar position of 0.5
                    // with the text "50%".
                    mCustomSeekBar.setPosition(color / 100f);
                    mTvShow.setText(color + "%");
                }
            }
        }, 100);
    }
}

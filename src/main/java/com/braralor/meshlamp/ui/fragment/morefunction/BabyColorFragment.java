/*
 * Runs a color-naming game on a lamp. Each round shows a random object picture, plays its color
 * name in the selected language and sets the lamp at the intent's mesh address to that color's
 * hue. Tapping one of eight color swatches plays a right or wrong sound; a right answer brings the
 * next picture after 1500 ms, and the Next button skips at once. The object, color, hue and sound
 * tables are parallel arrays, so their orders must stay aligned.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.RandomSlots;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

public class BabyColorFragment extends BaseFragment {
    /**
     * Swatch count; colorsImgIds, each row of colorAudioIds and colorHues all follow the same
     * color order, red through pink.
     */
    private static final int COLOR_CNT = 8;

    private static int[] colorsImgIds = {
            R.id.red, R.id.orange, R.id.yellow, R.id.green, R.id.cyan, R.id.blue, R.id.purple, R.id.pink
    };

    /**
     * The order of these codes gives the row index into colorAudioIds and right_wrong, with EN
     * first.
     */
    private static String[] langList = {
            "EN", "CHS"
    };

    private static int[][] colorAudioIds = {
            {R.raw.red_en, R.raw.orange_en, R.raw.yellow_en, R.raw.green_en, R.raw.cyan_en, R.raw.blue_en, R.raw.purple_en, R.raw.pink_en},
            {R.raw.red_chs, R.raw.orange_chs, R.raw.yellow_chs, R.raw.green_chs, R.raw.cyan_chs, R.raw.blue_chs, R.raw.purple_chs, R.raw.pink_chs},
    };

    /**
     * Per language, column 0 plays for a right answer and column 1 for a wrong one.
     */
    private static int[][] right_wrong = {
            {R.raw.year_right_en, R.raw.aha_wong_en},
            {R.raw.right_chs, R.raw.wrong_chs},
    };

    private static int[] objectIds = {
            R.drawable.blue_sky_sea, R.drawable.cyan_stone,
            R.drawable.green_lotus, R.drawable.pink_doll, R.drawable.pink_ted_bear,
            R.drawable.red_apple, R.drawable.yellow_banana, R.drawable.blue_stone,
            R.drawable.green_bean, R.drawable.orange, R.drawable.pink_flower,
            R.drawable.purple_flower, R.drawable.red_rose, R.drawable.yellow_duck,
            R.drawable.cyan_clothes, R.drawable.green_grass, R.drawable.orange_cloud, R.drawable.pink_lotus,
            R.drawable.purple_windmill, R.drawable.red_sugar
    };

    /**
     * Maps each objectIds index to a color index in swatch order; for example objectIds[5],
     * red_apple, maps to 0, the red swatch.
     */
    private static int[] objIdx_2_colorIdx = {
            5, 4, 3, 7, 7, 0, 2, 5, 3, 1, 7, 6, 0, 2, 4, 3, 1, 7, 6, 0
    };
    static {
        // A length mismatch fails class initialization with IllegalArgumentException.
        if (COLOR_CNT != colorsImgIds.length ||
                objectIds.length != objIdx_2_colorIdx.length)
            throw new IllegalArgumentException(BabyColorFragment.class.getSimpleName() + " need fix!");
    }

    private ImageView[] colorsIVs = new ImageView[COLOR_CNT];
    /**
     * Each hue is a fraction of the color circle; showNextImage multiplies by 360, so yellow's
     * 0.166667 becomes 60 degrees.
     */
    private float[] colorHues = {
            0,
            0.04f,
            0.166667f,
            0.33333f,
            0.472222f,
            0.66667f,
            0.79f,
            0.975f
    };
    /**
     * Holds the color index of the shown object, not its image index, so checkSelect compares it
     * directly with the tapped swatch.
     */
    private int currImgIdx = 0;
    private int currLang = 0;
    /**
     * Sized to objectIds, so its slot numbers index the object tables.
     */
    private RandomSlots randSlot = new RandomSlots(objectIds.length);
    private ImageView galaryIV, imgClose;
    private Button nextImg;
    private int mMeshAddress;

    public BabyColorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_baby_color, container, false);
        // Target lamp address comes from the activity intent, 0xffff when the extra is absent.
        mMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        // Picks the language whose code equals the LANG string, ignoring case; with no match
        // currLang stays 0, English.
        for (int idx = 0; idx < langList.length; idx++) {
            if (langList[idx].equalsIgnoreCase(AppUtils.getStringById(R.string.LANG))) {
                currLang = idx;
                break;
            }
        }
        for (int idx = 0; idx < COLOR_CNT; idx++) {
            colorsIVs[idx] = (ImageView) view.findViewById(colorsImgIds[idx]);
            // Copied to a final local so each listener reports its own swatch index.
            final int colorIdx = idx;
            colorsIVs[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.pulseView(v);
                    checkSelect(colorIdx);
                }
            });
        }

        galaryIV = (ImageView) view.findViewById(R.id.galary);
        imgClose = (ImageView) view.findViewById(R.id.x);
        nextImg = (Button) view.findViewById(R.id.next);
        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.pulseView(v);
                showNextImage();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen begins a fresh round.
        showNextImage();
    }

    /**
     * Plays the right or wrong clip for the current language; only a right answer schedules the
     * next round, so after a wrong tap the picture stays for another try.
     */
    private void checkSelect(int idx) {
        boolean isRight = idx == currImgIdx;
        AppUtils.playSound(right_wrong[currLang][isRight ? 0 : 1]);
        if (isRight)
            ThreadPoolHelper.getDelayedExecutor().postDelayed(new Runnable() {
                                       @Override
                                       public void run() {
                                           // The next picture is posted back to the UI thread
                                           // because it changes views, and only while the
                                           // fragment is still attached.
                                           AppContext.mainHandler.post(new Runnable() {
                                               @Override
                                               public void run() {
                                                   if (isAdded())
                                                       showNextImage();
                                               }
                                           });
                                       }
                                   }
                    , 1500L);
    }

    private void showNextImage() {
        // The chosen object index selects both the picture and, through objIdx_2_colorIdx, the
        // color that is spoken and sent.
        int nextImgRsc = randSlot.nextSlot();
        currImgIdx = objIdx_2_colorIdx[nextImgRsc];
        galaryIV.setImageResource(objectIds[nextImgRsc]);
        AppUtils.playSound(colorAudioIds[currLang][currImgIdx]);
        // The lamp command is sent on the executor and reads currImgIdx when it runs, not when it
        // is posted.
        ThreadPoolHelper.getDelayedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DeviceCommander.sendColorWithFlag(mMeshAddress, (byte) 0xe2, new BitmapUtils.HsvColor(colorHues[currImgIdx] * 360, 1.0, 1.0));
            }
        });
    }
}

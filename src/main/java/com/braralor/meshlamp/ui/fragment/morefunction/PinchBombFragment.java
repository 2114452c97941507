/*
 * Runs a 30-second tapping game whose hits flash the lamp at mMeshAddress. The start button resets
 * the score, sets mRoundEnd and posts mMoveEgg on a main-thread Handler. mMoveEgg moves the egg to
 * a different random cell every 800 ms until the end time passes, then hides it and re-enables
 * start. A tap on the cell equal to mEggCell calls onHit, which scores, hides the egg and sends a
 * bright colour, then a dim one 250 ms later. onDestroyView drops every pending message from the
 * Handler.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * Pinch-bomb page of MoreActivity (its header is hidden, so this page has its own back button):
 * an egg jumps between nine cells, and each tap on it is a hit that flashes the lamp.
 */
public class PinchBombFragment extends BaseFragment {
    private static final int[] CELL_IDS = {R.id.bomb_cell_1, R.id.bomb_cell_2, R.id.bomb_cell_3,
            R.id.bomb_cell_4, R.id.bomb_cell_5, R.id.bomb_cell_6, R.id.bomb_cell_7,
            R.id.bomb_cell_8, R.id.bomb_cell_9};
    // A round lasts 30 s; the egg moves every 800 ms.
    private static final long ROUND_MS = 30000;
    private static final long MOVE_MS = 800;
    private static final int EGG_COLOR = 0xFFFFD54F;
    private static final int CELL_COLOR = 0x33FFFFFF;
    private final Handler mHandler = new Handler();
    private TextView[] mCells = new TextView[CELL_IDS.length];
    private TextView mScoreText;
    private TextView mStartButton;
    private int mMeshAddress;
    /**
     * -1 means no egg is shown; no cell index equals it, so taps then score nothing.
     */
    private int mEggCell = -1;
    private int mScore;
    private long mRoundEnd;

    private final Runnable mMoveEgg = new Runnable() {
        @Override
        public void run() {
            // The end is checked only when a move is due, so the last egg can stay up to just
            // under MOVE_MS past mRoundEnd.
            if (System.currentTimeMillis() >= mRoundEnd) {
                showEgg(-1);
                mStartButton.setEnabled(true);
                return;
            }
            int next;
            // Redraws until the cell differs from the current one, so a visible egg always moves;
            // after a hit (-1) the first draw is accepted.
            do {
                // Math.random() is in [0, 1), so with nine cells this gives 0..8.
                next = (int) (Math.random() * mCells.length);
            } while (next == mEggCell);
            showEgg(next);
            mHandler.postDelayed(this, MOVE_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pinch_bomb, container, false);
        mMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        mScoreText = (TextView) view.findViewById(R.id.bomb_score);
        mStartButton = (TextView) view.findViewById(R.id.bomb_start);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        for (int i = 0; i < CELL_IDS.length; i++) {
            final int cell = i;
            mCells[i] = (TextView) view.findViewById(CELL_IDS[i]);
            mCells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell == mEggCell) {
                        onHit();
                    }
                }
            });
        }
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScore = 0;
                mScoreText.setText(getString(R.string.pinch_bomb_score, mScore));
                mRoundEnd = System.currentTimeMillis() + ROUND_MS;
                mStartButton.setEnabled(false);
                // Removing before posting ensures only one move loop is queued, however start is
                // reached.
                mHandler.removeCallbacks(mMoveEgg);
                mHandler.post(mMoveEgg);
            }
        });
        mScoreText.setText(getString(R.string.pinch_bomb_score, 0));
        // Starts with every cell in the plain cell colour and no egg to hit.
        showEgg(-1);
        return view;
    }

    private void showEgg(int cell) {
        mEggCell = cell;
        for (int i = 0; i < mCells.length; i++) {
            mCells[i].setBackgroundColor(i == cell ? EGG_COLOR : CELL_COLOR);
        }
    }

    /** A hit counts, hides the egg until it moves, and flashes the lamp: bright, then dim. */
    private void onHit() {
        mScore++;
        mScoreText.setText(getString(R.string.pinch_bomb_score, mScore));
        showEgg(-1);
        // Kept final so the dim message 250 ms later uses the same hue as the flash.
        final double hue = Math.random() * 360;
        DeviceCommander.sendColorNoFlag(mMeshAddress, (byte) 0xE2, new BitmapUtils.HsvColor(hue, 1, 1));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same hue at value 0.2, giving the bright-then-dim flash.
                DeviceCommander.sendColorNoFlag(mMeshAddress, (byte) 0xE2, new BitmapUtils.HsvColor(hue, 1, 0.2));
            }
        }, 250);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both the move loop and any pending dim message, so neither touches views or the
        // lamp after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}

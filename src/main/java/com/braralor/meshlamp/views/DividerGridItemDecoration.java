/*
 * Reserves space beside each RecyclerView item and can fill it with a colour. sides() uses the
 * layout manager to pick which edges get space, as a pair of flags for right and bottom.
 * getItemOffsets reserves that space, and onDraw paints matching rectangles under the items.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of mDividerWidth px after each item (right and bottom in a grid, below in a vertical
 * list, right in a horizontal one), painted in mColor when mDrawDivider is set.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private int mDividerWidth;
    private boolean mDrawDivider;
    private Paint mPaint = new Paint();

    public DividerGridItemDecoration(Context context, int dividerWidth, int color) {
        this(context, dividerWidth, color, true);
    }

    public DividerGridItemDecoration(Context context, int dividerWidth, int color, boolean drawDivider) {
        mDividerWidth = dividerWidth;
        mDrawDivider = drawDivider;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Index 0 is the right edge and index 1 the bottom edge. The grid test comes first because a
     * GridLayoutManager is also a LinearLayoutManager. Any other layout manager, or none, gets the
     * vertical-list answer.
     */
    private boolean[] sides(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return new boolean[]{true, true};
        }
        if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            return new boolean[]{true, false};
        }
        return new boolean[]{false, true};
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean[] sides = sides(parent);
        // The space is reserved even when drawing is off, so the decoration then only spaces the
        // items.
        outRect.set(0, 0, sides[0] ? mDividerWidth : 0, sides[1] ? mDividerWidth : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!mDrawDivider || mDividerWidth <= 0) {
            return;
        }
        boolean[] sides = sides(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (sides[0]) {
                // In a grid the right strip runs past the bottom by the divider width to fill the
                // corner square. A child at (0,0,100,100) with width 4 gets a right strip of
                // (100,0,104,104) and a bottom strip of (0,100,100,104).
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mDividerWidth,
                        child.getBottom() + (sides[1] ? mDividerWidth : 0), mPaint);
            }
            if (sides[1]) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + mDividerWidth, mPaint);
            }
        }
    }
}

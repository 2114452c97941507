/*
 * Turns touches on a RecyclerView into per-item single tap, double tap and long press calls that a
 * subclass implements. Each motion event goes to a gesture detector. Its listener finds the child
 * view under the touch point and passes that child's ViewHolder to the matching abstract method,
 * and touches between items are dropped.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class onItemTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat mGestureDetector;
    public RecyclerView mRecyclerView;

    public onItemTouchListener(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mGestureDetector = new GestureDetectorCompat(mRecyclerView.getContext(), new TapGestureListener());
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Feeds the detector but returns false, so the RecyclerView and its items still receive and
     * handle the same events.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        return false;
    }



    public abstract void onItemClick(RecyclerView.ViewHolder holder);

    public abstract void onItemDouble(RecyclerView.ViewHolder holder);

    public abstract void onItemLong(RecyclerView.ViewHolder holder);

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        private TapGestureListener() {
        }

        /**
         * Fires only after the double-tap window passes with no second tap, so a double tap calls
         * onItemDouble alone and not onItemClick as well.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
                onItemClick(holder);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
                onItemDouble(holder);
            }
            return true;
        }

        /**
         * Called once the touch is held past the long-press timeout. The detector then does not
         * report the release as a tap, so onItemClick is not called as well.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
                onItemLong(holder);
            }
        }

    }

}

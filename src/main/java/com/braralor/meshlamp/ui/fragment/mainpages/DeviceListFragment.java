/*
 * Builds a single-column list seeded with the mesh controller's row titles, and lets outside
 * callers push whole-array updates, single-device updates, group refreshes, clears and a
 * scroll-to-top into it. A scroll listener stores the latest scroll state in mCurrState, and the
 * whole-array update only posts when that state is idle. The adapter is created in onCreateView
 * and set to null in onDestroy, so every method that touches it checks for null first.
 */
package com.braralor.meshlamp.ui.fragment.mainpages;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceBean;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.adapter.LinearAdapter;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * Device list page shown as one vertical list; updates arrive from other threads and are moved
 * onto AppContext.mainHandler before touching the adapter.
 */
public class DeviceListFragment extends BaseFragment {
    private RecyclerView mShowRecyclerView;
    private LinearAdapter mLinearAdapter;
    /**
     * Starts idle so whole-array updates that arrive before any scroll event still go through.
     * Only the scroll listener changes it.
     */
    private int mCurrState = RecyclerView.SCROLL_STATE_IDLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        mShowRecyclerView = (RecyclerView) view.findViewById(R.id.show_data);
        mShowRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts from the controller's row titles. Later data reaches it only through
        // the refresh methods below.
        mLinearAdapter = new LinearAdapter(AppContext.getMeshController().getRowTitles(), getActivity());
        mShowRecyclerView.setAdapter(mLinearAdapter);
        mShowRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records every state change (idle, dragging, settling) so the SparseArray
                // overload can skip refreshes while the list moves.
                mCurrState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void notifyDataSetChanged(final SparseArray<DeviceBean> array) {
        // The state is read on the caller's thread before posting. An array that arrives while the
        // list is dragging or settling is dropped, not queued, so the list shows the older data
        // until a later array arrives while idle.
        if (mCurrState == RecyclerView.SCROLL_STATE_IDLE) {
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLinearAdapter != null) {
                        mLinearAdapter.refreshData(array);
                    }
                }
            });
        }
    }

    /**
     * Unlike the SparseArray overload, this posts whatever the scroll state is. Synchronized on
     * the fragment, it orders the posting with clearCurrData, but the adapter work itself runs
     * later on the main handler.
     */
    public synchronized void notifyDataSetChanged(final DeviceBean device, final int type) {
        AppContext.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLinearAdapter != null) {
                    mLinearAdapter.refreshData(device, type);
                }
            }
        });
    }

    public void refreshAllData() {
        // Calls the adapter directly on the caller's thread without posting, so it belongs on the
        // main thread, as RecyclerView adapter notifications do.
        if (mLinearAdapter != null) mLinearAdapter.notifyDataSetChanged();
    }

    public void refreshGroup() {
        if (mLinearAdapter != null) mLinearAdapter.refreshGroup();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so tasks still queued on AppContext.mainHandler skip the refresh after the fragment is gone.
        mLinearAdapter = null;
    }


    public void scrollToTop() {
        if (mShowRecyclerView != null) {
            // Animates back to the first row. It does nothing until onCreateView has set the view.
            mShowRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Clears through the adapter directly on the calling thread rather than through the main
     * handler.
     */
    public synchronized void clearCurrData() {
        if (mLinearAdapter != null) {
            mLinearAdapter.clearCurrData();
        }

    }
}

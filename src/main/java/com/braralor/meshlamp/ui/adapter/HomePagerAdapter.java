/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per list entry, in list
 * order.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.util.List;

/**
 * Pages of the home screen, one fragment each.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> mFragments;

    public HomePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages; getItem has no such check and expects a position below
        // this count.
        return mFragments == null ? 0 : mFragments.size();
    }
}

/*
 * Selects one of four fragments by the intent's page_type and commits it into the host layout. It
 * passes activity results on to that fragment and registers the activity in AppContext under its
 * simple class name until it is destroyed.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.StatusBarUtil;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.MeshNetWorkDeviceFragment;
import com.braralor.meshlamp.ui.fragment.setting.AboutUsFragment;
import com.braralor.meshlamp.ui.fragment.setting.ChoseNetworkFragment;
import com.braralor.meshlamp.ui.fragment.setting.PersonalAccountFragment;

/**
 * Hosts the pages opened from the settings menu (1 account, 2 mesh networks, 3 about us) and the
 * gateway page (4). Its fragments start activities through getActivity(), so their results are
 * passed on to the hosted fragment.
 */
public class ThirdContentActivity extends BaseActivity {
    /**
     * Values of the page_type extra; callers pass one of these to pick the page.
     */
    public static final int PAGE_ACCOUNT = 1;
    public static final int PAGE_NETWORK = 2;
    public static final int PAGE_ABOUT_US = 3;
    public static final int PAGE_GATEWAY = 4;
    /**
     * The page shown; kept so onActivityResult can reach it.
     */
    private BaseFragment mCurrFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // A missing page_type, or any value not listed, opens the gateway page.
        switch (getIntent().getIntExtra("page_type", PAGE_GATEWAY)) {
            case PAGE_ACCOUNT:
                mCurrFragment = new PersonalAccountFragment();
                break;
            case PAGE_NETWORK:
                mCurrFragment = new ChoseNetworkFragment();
                break;
            case PAGE_ABOUT_US:
                mCurrFragment = new AboutUsFragment();
                break;
            default:
                mCurrFragment = new MeshNetWorkDeviceFragment();
                break;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.host_content, mCurrFragment);
        fragmentTransaction.commit();
        // Removed with the same key in onDestroy.
        AppContext.addActivity(this, ThirdContentActivity.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every switch branch in onCreate sets mCurrFragment, so it is set here once onCreate has
        // run; the fragment gets the same request code, result code and data the activity got.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.removeActivity(ThirdContentActivity.class.getSimpleName());
    }
}

/*
 * Picks one fragment by the intent's page_type and puts it into the host layout. It also registers
 * the activity with AppContext under its simple class name, from onCreate until onDestroy.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.StatusBarUtil;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.changeinfo.ChangeInfoFragment;
import com.braralor.meshlamp.ui.fragment.colorset.ColorSetFragment;
import com.braralor.meshlamp.ui.fragment.colorset.OneSetFragment;
import com.braralor.meshlamp.ui.fragment.colorset.WarmSetFragment;

/**
 * Hosts the lamp info page (page_type 2) or one of the preset editors (3 colour, 4 white,
 * 5 brightness). The fragments read their extras from this activity's intent.
 */
public class InfoChangeActivity extends BaseActivity {
    private BaseFragment mCurrFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // A missing page_type reads as 2, and any value other than 3, 4 or 5 also opens the info
        // page.
        switch (getIntent().getIntExtra("page_type", 2)) {
            case 3:
                mCurrFragment = new ColorSetFragment();
                break;
            case 4:
                mCurrFragment = new WarmSetFragment();
                break;
            case 5:
                mCurrFragment = new OneSetFragment();
                break;
            default:
                mCurrFragment = new ChangeInfoFragment();
                break;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.host_content, mCurrFragment);
        fragmentTransaction.commit();
        // The key is the simple class name, the same one onDestroy passes to removeActivity, so
        // the two calls must keep using the same name.
        AppContext.addActivity(this, InfoChangeActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate, by the same key.
        AppContext.removeActivity(InfoChangeActivity.class.getSimpleName());
    }
}

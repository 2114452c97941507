/*
 * Chooses the settings menu or an alarm editor from the intent's page_type and commits it into the
 * host layout. The activity stays registered in AppContext under its simple class name from
 * onCreate to onDestroy.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.StatusBarUtil;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.DeviceTimeEditFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.GroupTimeEditFragment;
import com.braralor.meshlamp.ui.fragment.setting.SettingFragment;

/**
 * page_type 0 shows the settings menu, 1 the alarm editor of one lamp, 2 the alarm editor of a
 * group or of all lamps. The editors read their extras from this activity's intent.
 */
public class SettingActivity extends BaseActivity {
    private BaseFragment mCurrFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // With no page_type, the default 0 opens the menu, as does any value other than 1 or 2.
        switch (getIntent().getIntExtra("page_type", 0)) {
            case 1:
                mCurrFragment = new DeviceTimeEditFragment();
                break;
            case 2:
                mCurrFragment = new GroupTimeEditFragment();
                break;
            default:
                mCurrFragment = new SettingFragment();
                break;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.host_content, mCurrFragment);
        fragmentTransaction.commit();
        // onDestroy removes the entry with the same simple-name key, so the two must stay matched.
        AppContext.addActivity(this, SettingActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate, by the same key.
        AppContext.removeActivity(SettingActivity.class.getSimpleName());
    }
}

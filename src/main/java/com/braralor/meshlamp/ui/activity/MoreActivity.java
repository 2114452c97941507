/*
 * Hosts one feature screen, picked by the integer "page_type" extra, inside the more_function
 * container. onCreate first checks that a current mesh is selected; if not, it relaunches the
 * launcher and kills the process. It then reads the page type and target mesh address, builds the
 * matching fragment, sets or hides the header, and commits a replace transaction. The fragment is
 * kept in mCurrFragment so activity results can be handed to it, and onDestroy drops this screen
 * from AppContext's activity registry.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.StatusBarUtil;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.AlarmFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.BabyColorFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.BreathFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.DayNightFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.GroupAlarmFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.NewMusicFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.PinchBombFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.ShakeDanceFragment;
import com.braralor.meshlamp.ui.fragment.morefunction.TakePhotoFragment;

public class MoreActivity extends BaseActivity {
    private static final String TAG = MoreActivity.class.getSimpleName();
    private TextView mPageTitle;
    /**
     * Fragment shown in the container. Every switch branch in onCreate assigns it, including
     * default, so it is set before onActivityResult can use it.
     */
    BaseFragment mCurrFragment = null;
    /**
     * Mesh address from the "mCurrMeshAddress" extra, defaulting to 1. It is only read to choose
     * between the single and group alarm screens.
     */
    private int mMeshAddress;
    private int mPageType;
    private RelativeLayout mHeadTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        StatusBarUtil.setStatusBarColor(this,  getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // A current mesh id of -1 means no mesh is selected. The launcher is started in a new task
        // from the application context before this process is killed.
        if (AppContext.getMeshController().getCurrentMeshId() == -1) {
            Intent intent = new Intent(LitecrystalApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LitecrystalApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // A missing extra gives 0, the breath screen.
        mPageType = getIntent().getIntExtra("page_type", 0);
        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHeadTitle = (RelativeLayout) findViewById(R.id.header_title);
        mPageTitle = (TextView) findViewById(R.id.more_title);
        mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 1);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Page types 4 to 7 hide the whole header. Types 6, 7 and any unknown value set no title
        // text, and any value outside 0..7 falls back to the breath screen.
        switch (mPageType) {
            case 0:
                mCurrFragment = new BreathFragment();
                mPageTitle.setText(getString(R.string.breath_mode));
                break;

            case 1:
                mPageTitle.setText(getString(R.string.camera_color));
                mCurrFragment = new TakePhotoFragment();
                break;
            case 2:
                mCurrFragment = new NewMusicFragment();
                mPageTitle.setText(getString(R.string.music));
                break;
            case 3:
                mPageTitle.setText(getString(R.string.shake_dance));
                mCurrFragment = new ShakeDanceFragment();
                break;
            case 4:
                mPageTitle.setText(getString(R.string.teach_baby_color));
                mCurrFragment = new BabyColorFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 5:
                mPageTitle.setText(getString(R.string.pinch_bomb));
                mCurrFragment = new PinchBombFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 6:
                mCurrFragment = new DayNightFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 7:
                mHeadTitle.setVisibility(View.GONE);
                // single device addresses lie below 0x8000, group addresses above
                if (mMeshAddress > 0 && mMeshAddress < 32768){
                    // Example: the default address 1 lands here, while 32768 or 0 fail the test
                    // and get the group alarm screen.
                    mCurrFragment = new AlarmFragment();
                }else {
                    mCurrFragment = new GroupAlarmFragment();
                }
                break;
            default:
                mCurrFragment = new BreathFragment();
                break;
        }
        // replace swaps out any fragment already in the container instead of stacking the new one
        // on top.
        fragmentTransaction.replace(R.id.more_function, mCurrFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands each result straight to the hosted fragment, which onCreate has always assigned by
        // this point.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's entry from the shared activity registry, keyed by its simple class
        // name.
        AppContext.removeActivity(MoreActivity.class.getSimpleName());
    }
}

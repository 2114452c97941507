/*
 * Shows the controls for one mesh address in two tabs: a color tab, whose fragment depends on the
 * device's type, and a tab holding MoreFragment. onCreate sends the app back to LauncherActivity
 * and kills the process when no mesh is current. It then reads the address through getData, which
 * sets mDevType before a simulated click opens the color tab. mIsShowColor records which tab is
 * shown, so clicking the tab already shown does nothing. The activity registers itself with
 * AppContext on create and removes itself on destroy.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.Logger;
import com.tuya.smart.common.StatusBarUtil;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.DeviceCtrlFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.DeviceFourCtrlFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.MoreFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.SingleCoolCtrlFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.ThreeRgbFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.WarmCoolCtrlFragment;

public class ContentActivity extends BaseActivity {
    private ImageView mIvEditor;
    private TextView mTvCtrlColor, mTvCtrlBreath;
    private RelativeLayout mBackView;
    /**
     * Mesh address taken from the intent; 0xFFFF is used when the extra is missing.
     */
    private int deviceAddress;
    private LinearLayout mMoreTab;
    private BaseFragment mCurrFragment;
    /**
     * Device type from AppContext.meshDevices; its high byte picks the color fragment. It stays 0
     * for addresses of 0 or less and for 0x8000 and up, and 0 gives DeviceCtrlFragment.
     */
    private int mDevType;

    /**
     * True while the color fragment is shown; it starts false, so the first performClick opens
     * that tab.
     */
    boolean mIsShowColor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // A current mesh id of -1 relaunches LauncherActivity in a new task and kills this
        // process.
        if (AppContext.getMeshController().getCurrentMeshId() == -1) {
            Intent mainIntent = new Intent(LitecrystalApplication.getApp(), LauncherActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LitecrystalApplication.getApp().startActivity(mainIntent);
            Process.killProcess(Process.myPid());
        }


        mTvCtrlColor = (TextView) findViewById(R.id.tv_dev_ctrl_color);
        mTvCtrlBreath = (TextView) findViewById(R.id.tv_dev_ctrl_breath);

        mIvEditor = (ImageView) findViewById(R.id.iv_device_info_change);
        mBackView = (RelativeLayout) findViewById(R.id.ll_back_view);
        mMoreTab = (LinearLayout) findViewById(R.id.more_tab);
        initListener();

        // getData runs after mIvEditor is found, because it may hide that icon, and before the
        // click below, because the click reads mDevType.
        getData();

        mTvCtrlColor.performClick();
        AppContext.addActivity(this, ContentActivity.class.getSimpleName());
    }

    private void initListener() {
        mIvEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An address of 0 or less has no device to edit, so a reminder toast is shown
                // instead.
                if (deviceAddress <= 0) {
                    showToast(getString(R.string.login_remind));
                    return;
                }

                Intent intent = new Intent(ContentActivity.this, InfoChangeActivity.class);
                intent.putExtra("mCurrMeshAddress", deviceAddress);
                intent.putExtra("page_type", 2);
                startActivity(intent);
            }
        });
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvCtrlColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                	// The guard stops a repeated click on the active tab from rebuilding its
                	// fragment.
                	if (!mIsShowColor) {
	                    mIsShowColor = true;
                    mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_device_color_tab_background);
                    mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_dev_breath_background);

                    mTvCtrlColor.setTextColor(0xff999999);
                    mTvCtrlBreath.setTextColor(Color.WHITE);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                    // Chooses by the type's high byte: type 0xA401 shifts to 0xA4 and gets
                    // WarmCoolCtrlFragment; 0xA5 and 0xA6 get SingleCoolCtrlFragment, 0xA3
                    // ThreeRgbFragment, and 0xA1 and 0xA2 DeviceFourCtrlFragment; any other value
                    // gets DeviceCtrlFragment.
                    if ((mDevType >> 8) == 0xA4) {
                        mCurrFragment = new WarmCoolCtrlFragment();
                    } else if ((mDevType >> 8) == 0xA6 || (mDevType >> 8) == 0xA5) {
                        mCurrFragment = new SingleCoolCtrlFragment();
                    } else if ((mDevType >> 8) == 0xA3) {
                        mCurrFragment = new ThreeRgbFragment();
                    } else if ((mDevType >> 8) == 0xA2 || (mDevType >> 8) == 0xA1) {
                        mCurrFragment = new DeviceFourCtrlFragment();
                    } else {
                        mCurrFragment = new DeviceCtrlFragment();
                    }
                    // replace swaps out whichever tab fragment is in the container, and
                    // mCurrFragment keeps the new one.
                    fragmentTransaction.replace(R.id.activity_content, mCurrFragment);
                    fragmentTransaction.commit();
                }
            }
        });
            mTvCtrlBreath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only while the color tab is shown: it swaps the tab styles and puts
                    // MoreFragment in the same container.
                    if (mIsShowColor) {
                        mIsShowColor = false;
                        mTvCtrlBreath.setTextColor(0xff999999);
                        mTvCtrlColor.setTextColor(Color.WHITE);

                        mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_dev_color_background);
                        mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_device_breath_tab_background);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        mCurrFragment = new MoreFragment();
                        fragmentTransaction.replace(R.id.activity_content, mCurrFragment);
                        fragmentTransaction.commit();
                    }
                }
            });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getData() {
        Intent intent = getIntent();

        if (null == intent) {
            finish();
        }
        assert intent != null;
        // A missing extra gives 0xFFFF, which falls in the branch for addresses at or above
        // 0x8000.
        deviceAddress = intent.getIntExtra("mCurrMeshAddress", 0xFFFF);

        // Three ranges: 0 or less sets type 0; 0x8000 and up hides the editor icon and leaves the
        // type unchanged; anything between must be a known device in AppContext.meshDevices, or
        // the activity finishes.
        if (deviceAddress <= 0) {
            mDevType = 0;
        } else if (deviceAddress >= 0X8000) {
            mIvEditor.setVisibility(View.GONE);
        } else {
            if (AppContext.meshDevices == null) {
                finish();
                return;
            }

            if (AppContext.meshDevices.get(deviceAddress) == null) {
                finish();
                return;
            }

            // The type is read only after both null checks have shown the map and its entry exist.
            mDevType = AppContext.meshDevices.get(deviceAddress).type;
            Logger.infoWithTag("Type", "mdev" + mDevType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity call in onCreate, using the same simple class name as the key.
        AppContext.removeActivity(ContentActivity.class.getSimpleName());
    }
}

/*
 * Presents the settings menu. Each row either opens LoginActivity, opens ThirdContentActivity with
 * a page constant, or shows the language dialog. onResume re-reads the account label and the
 * language name from the stored language type. Choosing a language stores type which + 1, saves
 * the matching LANGUAGES name and applies it to the application resources, then restarts the app
 * from LauncherActivity on a cleared task.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.LocalStorageKeys;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.LoginActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * The settings menu: account (or log in for the local account or without a cloud session), mesh
 * networks, language and about us.
 */
public class SettingFragment extends BaseFragment {
    // Stored language types 1..4 and the names AppUtils.setLanguage takes, in the same order.
    private static final String[] LANGUAGES = {"english", "chinese", "hongkong", "nederland"};
    private TextView mTvAccount;
    private TextView mTvLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mTvAccount = (TextView) view.findViewById(R.id.tv_setting_account);
        mTvLanguage = (TextView) view.findViewById(R.id.tv_setting_language_value);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.rl_setting_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same needsLogin test also sets the label in onResume, so the label and the
                // click target agree.
                if (needsLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    openPage(ThirdContentActivity.PAGE_ACCOUNT);
                }
            }
        });
        view.findViewById(R.id.rl_setting_network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(ThirdContentActivity.PAGE_NETWORK);
            }
        });
        view.findViewById(R.id.rl_setting_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });
        view.findViewById(R.id.rl_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(ThirdContentActivity.PAGE_ABOUT_US);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account can change while this menu is open (login or logout), so it is read again.
        mTvAccount.setText(needsLogin() ? getString(R.string.setting_login) : PrefsStore.getUserAccount());
        // An unset or out-of-range type, such as 0, falls through to an empty label; type 2 shows
        // names[1].
        int type = AppUtils.getIntPref(LocalStorageKeys.localDataKey, LocalStorageKeys.localTypeKey);
        String[] names = getResources().getStringArray(R.array.setting_language_names);
        mTvLanguage.setText(type >= 1 && type <= names.length ? names[type - 1] : "");
    }

    /** The local account, or no cloud session (a session that is gone): the account entry logs in. */
    private boolean needsLogin() {
        // Either a stored account of "MeshLamp" or no current cloud login makes the account row
        // lead to login.
        return "MeshLamp".equals(PrefsStore.getUserAccount()) || !TuyaUser.getUserInstance().isLogin();
    }

    private void openPage(int pageType) {
        Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
        // The page constant travels as the "page_type" extra.
        intent.putExtra("page_type", pageType);
        startActivity(intent);
    }

    private void showLanguageDialog() {
        // Converted to a zero-based checked item; a stored 0 becomes -1, which the dialog shows
        // with nothing checked.
        int type = AppUtils.getIntPref(LocalStorageKeys.localDataKey, LocalStorageKeys.localTypeKey);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_language)
                .setSingleChoiceItems(R.array.setting_language_names, type - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stored as which + 1, so stored types start at 1, matching the range
                        // onResume accepts.
                        AppUtils.putIntPref(LocalStorageKeys.localDataKey, LocalStorageKeys.localTypeKey, which + 1);
                        PrefsStore.setSysLanguage(LANGUAGES[which]);
                        AppUtils.setLanguage(getActivity().getApplicationContext().getResources(), LANGUAGES[which]);
                        // Every screen is rebuilt in the new language from the launcher.
                        Intent intent = new Intent(getActivity(), LauncherActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every existing activity, so no screen
                        // survives in the old language.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                })
                .show();
    }
}

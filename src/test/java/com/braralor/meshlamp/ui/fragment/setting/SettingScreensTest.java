/*
 * Checks the settings screen and what it opens: the target of each menu row, the about page's web,
 * phone and mail intents and its saved picture, and the language choice from the system locale
 * through a restart. openSettings goes from home to SettingActivity. next takes exactly one
 * started intent and fails if more were started. hosted returns the fragment in host_content.
 * tearDown restores the default Locale because one test changes it for the whole process.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.LoginActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreensTest {
    /**
     * Read when each test instance is created, before any test sets its own default locale.
     */
    private final Locale mSystemLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mSystemLocale);
    }

    @Test
    public void settingsMenuOpensEachScreen() throws Exception {
        Activity setting = openSettings();
        setting.findViewById(R.id.rl_setting_account).performClick();
        // With the local account, the account row opens the login screen.
        assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());

        setting.findViewById(R.id.rl_setting_network).performClick();
        assertTrue(hosted(AppTestSupport.nextStarted()) instanceof ChoseNetworkFragment);
        setting.findViewById(R.id.rl_setting_about).performClick();
        assertTrue(hosted(AppTestSupport.nextStarted()) instanceof AboutUsFragment);

        setting.findViewById(R.id.rl_setting_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The language dialog offers four entries.
        assertEquals(4, dialog.getListView().getAdapter().getCount());

        // a cloud account with its session opens its account page instead of the login
        PrefsStore.setUserAccount("someone@example.com");
        User user = new User();
        user.setUid("u1");
        user.setSid("s1");
        TuyaSmartUserManager.getInstance().saveUser(user);
        setting.findViewById(R.id.rl_setting_account).performClick();
        Intent account = next(setting);
        assertEquals(ThirdContentActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(ThirdContentActivity.PAGE_ACCOUNT, account.getIntExtra("page_type", -1));
    }

    @Test
    public void aboutUsShowsTheVersionAndReachesTheMaker() throws Exception {
        Activity setting = openSettings();
        setting.findViewById(R.id.rl_setting_about).performClick();
        Activity about = AppTestSupport.nextStarted();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.app_info_version)).getText().toString());

        about.findViewById(R.id.rl_websites).performClick();
        Intent web = next(about);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example", web.getDataString());
        about.findViewById(R.id.rl_iphone).performClick();
        Intent call = next(about);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-00000000", call.getDataString());
        about.findViewById(R.id.rl_email).performClick();
        Intent mail = next(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor.example", mail.getDataString());

        about.findViewById(R.id.we_chat_number).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.qr_code_img).performLongClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "lampapp/lampapp.png");
        // Saving runs asynchronously; this polls up to 40 × 50 ms for the toast.
        for (int i = 0; i < 40 && AppTestSupport.lastToast() == null; i++) {
            AppTestSupport.settle(50);
        }
        assertEquals(AppTestSupport.string(R.string.success_photo) + saved, AppTestSupport.lastToast());
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(saved);
        assertEquals(4, in.read(head));
        in.close();
        // A PNG begins with a fixed signature whose bytes 1 to 3 are the ASCII letters "PNG".
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        // A click on the popup's content closes it.
        pop.getContentView().performClick();
        assertTrue(!pop.isShowing());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void languageIsTakenFromTheSystemThenChosenAndAppliedAtTheNextStart() throws Exception {
        Locale.setDefault(Locale.TAIWAN);
        Activity setting = openSettings();
        // On first start the app derives the language from the system locale: for Taiwan it stores
        // type 3 and "hongkong", and shows that language's name.
        assertEquals(3, AppUtils.getIntPref("local_data", "local_type"));
        assertEquals("hongkong", RuntimeEnvironment.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).getString("sys_language", null));
        assertEquals("繁體中文", ((TextView) setting.findViewById(R.id.tv_setting_language_value)).getText().toString());
        // the screens speak the system's language: values-zh-rTW
        assertNotNull(AppTestSupport.findText(setting.getWindow().getDecorView(), "設定"));

        setting.findViewById(R.id.rl_setting_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing list item 3 stores type 4, so the stored type is the item's position plus one,
        // e.g. 3 → 4. The app then restarts through LauncherActivity and finishes settings.
        shadowOf(dialog.getListView()).performItemClick(3);
        AppTestSupport.settle(0);
        assertEquals(4, AppUtils.getIntPref("local_data", "local_type"));
        Intent restart = next(setting);
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(setting.isFinishing());

        // the next start: a fresh process has the system's locale until the application applies the stored one
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        android.content.res.Configuration config = res.getConfiguration();
        config.locale = Locale.getDefault();
        res.updateConfiguration(config, res.getDisplayMetrics());
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(new Locale("nl", "BE"), res.getConfiguration().locale);
        // nl_BE finds values-nl
        assertEquals("Instellingen", res.getString(R.string.setting_title));
    }

    private static Activity openSettings() throws Exception {
        AppTestSupport.startHome().findViewById(R.id.enter_setting).performClick();
        Activity setting = AppTestSupport.nextStarted();
        assertTrue(setting instanceof SettingActivity);
        return setting;
    }

    /**
     * Fails if the activity started more than one screen, so each check sees exactly the intent it
     * caused.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
        return intent;
    }

    private static Fragment hosted(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.host_content);
    }
}

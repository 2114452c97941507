/*
 * Drives the app end to end under Robolectric against StandInCloudServer to check three password
 * flows: reset of a forgotten phone password by SMS code, reset of a forgotten e-mail password by
 * e-mail code, and a change made while logged in. Each test first registers an account in the
 * cloud through TuyaUser. It then starts the app and walks its screens by clicking views and
 * picking up each started activity through AppTestSupport. The codes it types are read back from
 * what the server issued via lastCode. setUp gives every test a freshly reset app and a newly
 * started server, and tearDown stops the server again.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.tuya.smart.android.network.cloud.StandInCloudServer;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.sdk.TuyaUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static com.braralor.meshlamp.AppTestSupport.reply;
import static com.braralor.meshlamp.AppTestSupport.await;
import static com.braralor.meshlamp.AppTestSupport.awaitNext;
import static com.braralor.meshlamp.AppTestSupport.awaitToast;
import static com.braralor.meshlamp.AppTestSupport.type;
import static com.braralor.meshlamp.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J5 / J6 reset a forgotten password by phone or e-mail code, J7 change it while logged in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /**
     * Fixed test accounts; seedAccount tells them apart only by whether the string contains "@".
     */
    private static final String PHONE = "13900139000";
    private static final String EMAIL = "jo@ex.com";

    @Before
    public void setUp() throws Exception {
        // The system property is set before StandInCloudServer.start() so that the start already
        // sees it.
        AppTestSupport.reset();
        System.setProperty("meshlamp.cloud.port", "0");
        StandInCloudServer.start();
    }

    @After
    public void tearDown() {
        StandInCloudServer.stop();
    }

    @Test
    public void forgottenPhonePasswordIsResetByCode() throws Exception {
        seedAccount(PHONE, "old111");
        AppTestSupport.startApp();
        Activity reset = forgotPassword(PHONE);
        assertTrue(reset instanceof PhoneResetPasswordActivity);
        assertEquals(AppTestSupport.string(R.string.find_pwd_phonenumber), text(reset, R.id.page_title));
        assertCountdownRuns(reset);
        AppTestSupport.assertPasswordToggleShowsIt(reset, R.id.user_set_password);

        // Both fields are still empty, so the toast is checked at once, with no waiting, meaning
        // it is shown synchronously by the click.
        reset.findViewById(R.id.btn_confirm_password).performClick();
        assertEquals("帐号或验证码不能为空", AppTestSupport.lastToast());
        // wrong() always differs from the issued code, so the cloud must reject it and the
        // expired/wrong-code toast is awaited before the real code is tried.
        confirm(reset, wrong(StandInCloudServer.lastCode(PHONE)), "new222");
        awaitToast("The verification code is wrong or has expired");
        confirm(reset, StandInCloudServer.lastCode(PHONE), "new222");
        // the reset logs in with the new password and closes the screen
        awaitToast("成功");
        // Besides the cloud's reply toast, the modify-password success string must also have been
        // shown at some point during the flow.
        assertTrue(ShadowToast.showedToast(AppTestSupport.string(R.string.modify_password_success)));
        assertTrue(reset.isFinishing());

        assertLoginWorksOnlyWithTheNewPassword(PHONE, "old111", "new222");
    }

    @Test
    public void forgottenEmailPasswordIsResetByEmailCode() throws Exception {
        seedAccount(EMAIL, "old111");
        AppTestSupport.startApp();
        Activity reset = forgotPassword(EMAIL);
        assertTrue(reset instanceof ResetEmailPasswordActivity);
        assertEquals(AppTestSupport.string(R.string.find_pwd_email), text(reset, R.id.page_title));
        // AppContext.activities maps a simple class name to its live activity; the e-mail reset
        // screen must have registered itself there.
        assertSame(reset, AppContext.activities.get(ResetEmailPasswordActivity.class.getSimpleName()));
        assertCountdownRuns(reset);
        AppTestSupport.assertPasswordToggleShowsIt(reset, R.id.user_set_password);
        String first = StandInCloudServer.lastCode(EMAIL);
        // performClick runs the click listener even though the running countdown has made the
        // button non-clickable, so this really requests a second code.
        reset.findViewById(R.id.get_code).performClick();
        awaitNewCode(EMAIL, first);

        confirm(reset, wrong(StandInCloudServer.lastCode(EMAIL)), "new222");
        awaitToast("The verification code is wrong or has expired");
        confirm(reset, StandInCloudServer.lastCode(EMAIL), "new222");
        // Unlike the phone reset, the e-mail reset returns to LoginActivity with the account
        // prefilled and no password kept in the "user" preferences.
        assertTrue(awaitNext() instanceof LoginActivity);
        assertEquals(EMAIL, PrefsStore.getUserAccount());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).contains("password"));

        assertLoginWorksOnlyWithTheNewPassword(EMAIL, "old111", "new222");
        // After the successful login the local user record for the e-mail account holds no
        // password.
        assertNull(AppContext.getUserDao().queryUser(EMAIL).password);

        // J7 for an e-mail account: the change screen (logway 1) requests the code itself
        String before = StandInCloudServer.lastCode(EMAIL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetEmailPasswordActivity.class);
        // logway 1 selects the change mode, which the title check below confirms.
        intent.putExtra("logway", 1);
        intent.putExtra("account", EMAIL);
        intent.putExtra("countryCode", "86");
        Activity change = Robolectric.buildActivity(ResetEmailPasswordActivity.class, intent).setup().get();
        assertEquals(AppTestSupport.string(R.string.ty_login_modify_password), text(change, R.id.page_title));
        awaitNewCode(EMAIL, before);
        assertCountdownRuns(change);
    }

    @Test
    public void passwordChangedWhileLoggedInByPhone() throws Exception {
        seedAccount(PHONE, "old111");
        AppTestSupport.startApp();
        login(PHONE, "old111");
        assertTrue(awaitNext() instanceof MainActivity);
        // Gives the main screen 3 s of looper time before the account page is built directly with
        // PAGE_ACCOUNT.
        AppTestSupport.settle(3000);
        Intent account = new Intent(RuntimeEnvironment.getApplication(), ThirdContentActivity.class);
        account.putExtra("page_type", ThirdContentActivity.PAGE_ACCOUNT);
        Activity page = Robolectric.buildActivity(ThirdContentActivity.class, account).setup().get();
        String before = StandInCloudServer.lastCode(PHONE);
        // The change-password entry opens the phone reset activity in change mode, and that
        // activity requests a code by itself.
        page.findViewById(R.id.user_info_change_password).performClick();
        Activity change = AppTestSupport.nextStarted();
        assertTrue(change instanceof PhoneResetPasswordActivity);
        assertEquals(AppTestSupport.string(R.string.change_password), text(change, R.id.page_title));
        awaitNewCode(PHONE, before);
        assertCountdownRuns(change);

        confirm(change, StandInCloudServer.lastCode(PHONE), "new333");
        awaitToast(AppTestSupport.string(R.string.modify_password_success));
        // After the change the app restarts through LauncherActivity into MainActivity under the
        // local "MeshLamp" account, and the phone user's local record is gone.
        assertTrue(awaitNext() instanceof LauncherActivity);
        Activity main = awaitNext();
        assertTrue(main instanceof MainActivity);
        assertEquals("MeshLamp", PrefsStore.getUserAccount());
        assertNull(AppContext.getUserDao().queryUser(PHONE));
        // the local account again: the account entry leads to Login, where only the new password works
        main.findViewById(R.id.enter_setting).performClick();
        AppTestSupport.nextStarted().findViewById(R.id.rl_setting_account).performClick();
        Activity login = AppTestSupport.nextStarted();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.user_account, PHONE);
        type(login, R.id.user_password, "old111");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("Incorrect account or password");
        type(login, R.id.user_password, "new333");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(awaitNext() instanceof MainActivity);
    }

    /**
     * Opens a fresh LoginActivity, follows "forget password" to the find-password page and submits
     * the account. The activity started next depends on the account kind, and the callers assert
     * which one it is.
     */
    private static Activity forgotPassword(String account) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        Activity register = AppTestSupport.nextStarted();
        assertEquals(AppTestSupport.string(R.string.find_pwd), text(register, R.id.page_title));
        type(register, R.id.register_user_account, account);
        register.findViewById(R.id.register_next_step).performClick();
        return awaitNext();
    }

    /**
     * The old password must fail with the wrong-credentials toast before the new one is accepted
     * and reaches MainActivity.
     */
    private static void assertLoginWorksOnlyWithTheNewPassword(String account, String old, String now) throws Exception {
        login(account, old);
        awaitToast("Incorrect account or password");
        login(account, now);
        assertTrue(awaitNext() instanceof MainActivity);
    }

    /**
     * Builds a new LoginActivity for every call and only clicks login; the caller waits for the
     * outcome.
     */
    private static void login(String account, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_account, account);
        type(login, R.id.user_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * After 1.5 s the running countdown must label get_code with text beginning "(5" and leave it
     * not clickable. The label itself is the failure message, so a failed run shows what the
     * button read.
     */
    private static void assertCountdownRuns(Activity activity) throws Exception {
        AppTestSupport.settle(1500);
        Button getCode = (Button) activity.findViewById(R.id.get_code);
        assertTrue(getCode.getText().toString(), getCode.getText().toString().startsWith("(5"));
        assertFalse(getCode.isClickable());
    }

    private static void awaitNewCode(String account, String before) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Loops while the issued code is unchanged, settling 100 ms per round. It runs at least
        // 100 rounds unless the code changes, and keeps going past them until 15 s of wall time
        // have passed; the assert after it fails if no new code came.
        for (int i = 0; equal(before, StandInCloudServer.lastCode(account)) && (i < 100 || System.currentTimeMillis() < end); i++) {
            AppTestSupport.settle(100);
        }
        assertNotEquals(before, StandInCloudServer.lastCode(account));
    }

    /**
     * Null-safe equality, since lastCode may give null before any code was sent.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String wrong(String code) {
        // "000000" unless that is the real code, then "111111"; for example, a real code of
        // "483920" yields "000000".
        return "000000".equals(code) ? "111111" : "000000";
    }

    /**
     * Types the code, then the new password, then taps confirm; the screen's outcome is checked by
     * the caller.
     */
    private static void confirm(Activity activity, String code, String password) {
        type(activity, R.id.phone_auth_code, code);
        type(activity, R.id.user_set_password, password);
        activity.findViewById(R.id.btn_confirm_password).performClick();
    }

    /** A registered account in the cloud (a phone one by its SMS code), logged out again. */
    private static void seedAccount(String account, String password) throws Exception {
        // An e-mail account registers directly. A phone account first requests an SMS code and
        // registers with the code the server issued, so that request must be awaited before
        // lastCode is read.
        if (account.contains("@")) {
            TuyaUser.getUserInstance().registerAccountWithEmail("86", account, password, reply(IRegisterCallback.class));
        } else {
            TuyaUser.getUserInstance().getValidateCode("86", account, reply(IValidateCallback.class));
            await();
            TuyaUser.getUserInstance().registerAccountWithPhone("86", account, password,
                    StandInCloudServer.lastCode(account), reply(IRegisterCallback.class));
        }
        // Each TuyaUser call's reply is awaited before the next call, so the logout follows a
        // finished registration.
        await();
        TuyaUser.getUserInstance().logout(reply(ILogoutCallback.class));
        await();
    }

}

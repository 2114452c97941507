package com.braralor.meshlamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.sdk.TuyaUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: runs the app from its launcher as the host does, lets time pass on the main
 * looper and the app's own threads, follows the activities the app starts, and clears the app's
 * singletons between the tests of one class (each test class runs in its own JVM).
 */
public final class AppTestSupport {

    /**
     * Each class here must hold its instance in a static field typed as the class itself. Only
     * such fields are cleared.
     */
    private static final String[] SINGLETONS = {
            "com.tuya.smart.common.DatabaseManager", "com.tuya.smart.common.MeshDataManager",
            "com.tuya.smart.common.MeshTableManager", "com.tuya.smart.common.MeshBeanCache",
            "com.tuya.smart.android.user.TuyaSmartUserManager",
            "com.braralor.meshlamp.service.TelinkLightService"};

    private AppTestSupport() {
    }

    /** Clears what one test leaves in static fields, so the next test starts as a fresh install. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Final fields and statics of other types are left as they are.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        SimulatedMesh.reset();
        // deletedDevices is private, so it is reached by reflection. It is emptied in place on the
        // mesh controller, not replaced.
        Field deleted = AppContext.class.getDeclaredField("deletedDevices");
        deleted.setAccessible(true);
        ((java.util.List<?>) deleted.get(AppContext.getMeshController())).clear();
        AppContext.meshDevices = null;
        AppContext.meshGroups = null;
        AppContext.meshMap = null;
        AppContext.activities = new HashMap<>();
        AppContext.currentMesh = null;
        AppContext.blueMesh = null;
        AppContext.bluetoothPrompted = false;
    }

    /** Lets ms of time pass on both clocks: the main looper's and, in real time, the app's threads'. */
    public static void settle(long ms) throws InterruptedException {
        // Runs in 50 ms steps, so settle(120) passes 150 ms. settle(0) runs no step, only the
        // idle() below. Each step sleeps the rest of its 50 ms of real time, at least 1 ms, so the
        // app's threads get about as much time as the looper.
        for (long t = 0; t < ms; t += 50) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
        }
        // Runs what the steps above made due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and follows the app to the screen it routes to; returns that activity. */
    public static Activity startApp() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), LauncherActivity.class.getName());
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // The launcher routes after a real-time delay on the app's own thread, so this waits by the clock.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            settle(50);
            Activity next = nextStarted();
            if (next != null) {
                // Gives the new activity time to finish its own start-up work.
                settle(1000);
                return next;
            }
        }
        return activity;
    }

    /** The app from its launcher to the home screen, with the home screen's own starts (the Bluetooth request) dropped. */
    public static Activity startHome() throws Exception {
        Activity main = startApp();
        // the launcher opens the home screen from a pool thread after 1 s of real time
        for (int i = 0; i < 40 && !(main instanceof MainActivity); i++) {
            Thread.sleep(50);
            Activity next = nextStarted();
            if (next != null) {
                settle(1000);
                main = next;
            }
        }
        // The empty body is deliberate: it drains every queued start, so later nextStarted calls
        // see only new ones.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** Builds and shows the activity that the app started last, or null when it started none. */
    public static Activity nextStarted() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A start without a component, i.e. an implicit intent, gives null.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The launcher's intent, then the home screen it opens, built as a controller; its own starts stay queued. */
    public static ActivityController<MainActivity> launchHome() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(RuntimeEnvironment.getApplication(), LauncherActivity.class.getName());
        Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        Intent next = null;
        // Up to 100 × 50 ms for the launcher to open the home screen.
        for (int i = 0; i < 100 && next == null; i++) {
            settle(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** From the home screen: settings, account, Login with this account; returns the home screen the login opens. */
    public static ActivityController<MainActivity> logInFromSettings(ActivityController<MainActivity> main,
            String account, String password) throws Exception {
        main.get().findViewById(R.id.enter_setting).performClick();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        setting.get().findViewById(R.id.rl_setting_account).performClick();
        Activity login = nextStarted();
        type(login, R.id.user_account, account);
        type(login, R.id.user_password, password);
        // the home screen's Bluetooth request is still queued; the next start must be the login's
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login.findViewById(R.id.btn_login).performClick();
        Intent home = null;
        for (int i = 0; i < 100 && home == null; i++) {
            settle(100);
            home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        setting.pause().stop().destroy();
        // The old home screen is paused and stopped but not destroyed.
        main.pause().stop();
        main = Robolectric.buildActivity(MainActivity.class, home).setup();
        settle(1500);
        return main;
    }

    /** From the home screen: settings, mesh networks, the mesh of this name made current; the menu is closed again. */
    public static void chooseMesh(Activity main, String name) throws Exception {
        main.findViewById(R.id.enter_setting).performClick();
        ActivityController<SettingActivity> menu = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        menu.get().findViewById(R.id.rl_setting_network).performClick();
        Activity networks = nextStarted();
        settle(100);
        RecyclerView list = (RecyclerView) networks.findViewById(R.id.network_list);
        // Only rows laid out as children are searched; a mesh scrolled out of view is not clicked,
        // and the assertion below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.network_name)).getText().toString())) {
                row.findViewById(R.id.chose_current_network).performClick();
            }
        }
        settle(1500);
        assertEquals(name, AppContext.getMeshController().getCurrentMesh().name);
        networks.finish();
        menu.pause().stop().destroy();
    }

    /** An e-mail account registered in the cloud by the test's own call, then logged out: the user logs in through the app. */
    public static void seedAccount(String email, String password) throws Exception {
        TuyaUser.getUserInstance().registerAccountWithEmail("86", email, password, reply(IRegisterCallback.class));
        await();
        // Logs out, so the test's login goes through the app's own screens.
        TuyaUser.getUserInstance().logout(reply(ILogoutCallback.class));
        await();
    }

    private static final AtomicReference<Object> sReply = new AtomicReference<>();

    /** A callback of the SDK that keeps its answer for await(): the result, "ok", or the error. */
    @SuppressWarnings("unchecked")
    public static <T> T reply(Class<T> type) {
        // Cleared when the callback is made, so await waits for this callback's answer and not an
        // earlier one. Only one reply can be pending at a time.
        sReply.set(null);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Object methods such as toString called on the proxy do not count as an answer.
                if (method.getDeclaringClass() != Object.class) {
                    // onError's second argument is the message. Callbacks without arguments record
                    // "ok", others their first argument. A null first argument looks like no
                    // answer yet.
                    sReply.set(method.getName().equals("onError") ? new AssertionError(args[1])
                            : args == null ? "ok" : args[0]);
                }
                return null;
            }
        });
    }

    /** The answer of the last reply(): waits for it, and throws an error answer. */
    public static Object await() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // At least 100 rounds (5 s of looper time), and further rounds until 15 s of real time.
        for (int i = 0; sReply.get() == null && (i < 100 || System.currentTimeMillis() < end); i++) {
            settle(50);
        }
        if (sReply.get() instanceof AssertionError) {
            throw (AssertionError) sReply.get();
        }
        assertNotNull(sReply.get());
        return sReply.get();
    }

    /** The next activity that the app starts, waited for. */
    public static Activity awaitNext() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Activity next = null;
        // Returns null if nothing starts within the same bounds as await, here with 100 ms rounds.
        for (int i = 0; next == null && (i < 100 || System.currentTimeMillis() < end); i++) {
            settle(100);
            next = nextStarted();
        }
        return next;
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(String message) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Checks only the latest toast; an earlier toast with this text followed by another does
        // not match.
        for (int i = 0; !message.equals(lastToast()) && (i < 100 || System.currentTimeMillis() < end); i++) {
            settle(100);
        }
        assertEquals(message, lastToast());
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest toast's text, or null. */
    public static String lastToast() throws InterruptedException {
        // Runs the main looper's due work, so a toast posted just now is seen.
        settle(0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The password starts masked; the eye shows it, a second tap masks it again. */
    public static void assertPasswordToggleShowsIt(Activity activity, int passwordId) {
        TextView password = (TextView) activity.findViewById(passwordId);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.show_password_change).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.show_password_change).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** The app's string resource. */
    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first shown TextView under root whose text equals text, or null. */
    public static View findText(View root, String text) {
        // Hidden views are skipped; the search is depth-first, in child order.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

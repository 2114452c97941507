package com.braralor.meshlamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.sdk.TuyaUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: runs the app from its launcher as the host does, lets time pass on the main
 * looper and the app's own threads, follows the activities the app starts, and clears the app's
 * singletons between the tests of one class (each test class runs in its own JVM).
 */
public final class AppTestSupport {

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
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        SimulatedMesh.reset();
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
        for (long t = 0; t < ms; t += 50) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
        }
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
                settle(1000);
                return next;
            }
        }
        return activity;
    }

    /** Builds and shows the activity that the app started last, or null when it started none. */
    public static Activity nextStarted() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Ends the cloud session that an account made by the test's own call holds; the user then logs in through the app. */
    public static void logOut() throws InterruptedException {
        TuyaUser.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        settle(1000);
    }

    /** The latest toast's text, or null. */
    public static String lastToast() throws InterruptedException {
        settle(0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app's string resource. */
    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first shown TextView under root whose text equals text, or null. */
    public static View findText(View root, String text) {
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

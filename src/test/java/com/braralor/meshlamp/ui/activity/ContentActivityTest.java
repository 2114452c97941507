/*
 * Tests the lamp control screens under Robolectric against a simulated mesh. startMain starts the
 * app and waits until the home screen has loaded six lamps. openLamp long-presses a lamp's cell
 * and next builds whichever activity the app then started. The tests click presets, touch the
 * colour wheel and brightness bar with synthetic taps, and check the SimulatedLamp fields that the
 * resulting commands changed. Private view state, such as the bar position and the wheel's HSB, is
 * read by reflection. The preset test goes into the preset editor and back, pausing and resuming
 * the control screen around it.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.colorset.ColorSetFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.DeviceCtrlFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.DeviceFourCtrlFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.MoreFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.SingleCoolCtrlFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.ThreeRgbFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.WarmCoolCtrlFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    /**
     * Home screen returned by startMain; lamp cells and the all-lamps button are looked up in it.
     */
    private Activity mMain;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        mMain = startMain();
    }

    /** Starts the app and waits for the home screen, which the launcher opens after 1 s of real time. */
    static Activity startMain() throws Exception {
        // The first screen shown is the launcher, which is not the home screen.
        Activity activity = AppTestSupport.startApp();
        // Up to 50 rounds, each a 100 ms real sleep plus a 100 ms settle, stopping once a
        // MainActivity has exactly six mesh devices. Real sleeps are used because the launcher's
        // delay runs on real time.
        for (int i = 0; i < 50 && !(activity instanceof MainActivity && AppContext.meshDevices != null && AppContext.meshDevices.size() == 6); i++) {
            Thread.sleep(100);
            // When nothing new was started, the current activity is kept.
            Activity next = AppTestSupport.nextStarted();
            if (next != null) {
                activity = next;
            }
            AppTestSupport.settle(100);
        }
        // The home screen checks its login 2 s after it shows.
        AppTestSupport.settle(2500);
        return activity;
    }

    /** Builds and shows the activity that the app started last. */
    private static ActivityController<? extends Activity> next() throws Exception {
        // Takes, and so uses up, the intent for the last activity start. The activity class comes
        // from the intent's component name, and setup runs its lifecycle up to resumed.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        AppTestSupport.settle(500);
        return controller;
    }

    /** Long-presses the lamp's cell on the home screen; returns the screen the app opens. */
    private ActivityController<? extends Activity> openLamp(int address) throws Exception {
        String name = AppContext.meshDevices.get(address).name;
        ((View) AppTestSupport.findText(mMain.getWindow().getDecorView(), name).getParent()).performLongClick();
        return next();
    }

    private static Fragment fragment(Activity activity, int container) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    private static void touch(View view, float fx, float fy) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Sends only an ACTION_UP, at fractions of the view's size. For example, 0.5 and 0.75 hit
        // the horizontal centre, three quarters of the way down.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * fx, view.getHeight() * fy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Gives the command time to reach the simulated lamp before the caller checks it.
        AppTestSupport.settle(200);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only in the object's own runtime class, not in its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void lampControlTakesTheReportAndSendsColourBrightnessAndPresets() throws Exception {
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(3);
        // The lamp's state is set before the screen opens, so the controls start from this report:
        // brightness 40 gives a bar position of 40/100 = 0.4, and pure blue has hue 240°.
        lamp.red = 0;
        lamp.green = 0;
        lamp.blue = 255;
        lamp.brightness = 40;
        Activity content = openLamp(3).get();
        assertTrue(fragment(content, R.id.activity_content) instanceof ThreeRgbFragment);
        CustomSeekBar bar = (CustomSeekBar) content.findViewById(R.id.csGrayLevel);
        View wheel = content.findViewById(R.id.custom_view_color_picker_view);
        assertEquals(0.4f, (Float) field(bar, "mPosition"), 0.001f);
        assertEquals(240f, ((float[]) field(wheel, "mHsb"))[0], 1f);

        // The first preset sets the lamp to pure red.
        content.findViewById(R.id.iv_ctrl_1).performClick();
        AppTestSupport.settle(200);
        assertEquals(255, lamp.red);
        assertEquals(0, lamp.green);
        assertEquals(0, lamp.blue);

        // A tap low in the wheel gives full green with red below 255.
        touch(wheel, 0.5f, 0.75f);
        assertEquals(255, lamp.green);
        assertTrue(lamp.red < 255);

        // The middle of the bar gives brightness 50.
        touch(bar, 0.5f, 0.5f);
        assertEquals(50, lamp.brightness);

        content.findViewById(R.id.tv_dev_ctrl_breath).performClick();
        AppTestSupport.settle(100);
        assertTrue(fragment(content, R.id.activity_content) instanceof MoreFragment);

        // Each lamp family gets its own control page, whose second preset reaches the lamp.
        Class<?>[] pages = {DeviceFourCtrlFragment.class, null, null, WarmCoolCtrlFragment.class, SingleCoolCtrlFragment.class};
        for (int address : new int[]{1, 4, 5}) {
            Activity page = openLamp(address).get();
            assertEquals(pages[address - 1], fragment(page, R.id.activity_content).getClass());
            if (address == 4) {
                // the warm/cool labels follow their icons: ... 4800K, 5000K, 5500K, 6000K
                assertEquals(AppTestSupport.string(R.string.temperature_5000k), text(page, R.id.tv_ctrl_6));
                assertEquals(AppTestSupport.string(R.string.temperature_5500k), text(page, R.id.tv_ctrl_7));
            }
            // The 700 ms settle gives each page's second preset time to reach its lamp before the
            // page closes.
            page.findViewById(R.id.iv_ctrl_2).performClick();
            AppTestSupport.settle(700);
            page.finish();
        }
        assertEquals(0x80, SimulatedMesh.get().getLamp(1).green);
        // The second warm/cool preset reaches the lamp as 0.16 × 255, truncated to 40.
        assertEquals((int) (0.16 * 255), SimulatedMesh.get().getLamp(4).cold);
        assertEquals(75, SimulatedMesh.get().getLamp(5).brightness);
    }

    @Test
    public void allLampsControlDrivesEveryLamp() throws Exception {
        // The all-lamps control opens from the home screen's group_ctrl button.
        mMain.findViewById(R.id.group_ctrl).performClick();
        Activity content = next().get();
        assertTrue(fragment(content, R.id.activity_content) instanceof DeviceCtrlFragment);

        content.findViewById(R.id.change_mode).performClick();
        content.findViewById(R.id.iv_ctrl_3).performClick();
        AppTestSupport.settle(200);
        // The expected cold value is truncated, and warm is its complement. For example, a default
        // of 0.5 gives cold 127 and warm 128.
        int cold = (int) (AppContext.defaultColors[0][2] * 255.0);
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            assertEquals(cold, lamp.cold);
            assertEquals(255 - cold, lamp.warm);
        }
        touch(content.findViewById(R.id.csGrayLevel), 0.5f, 0.5f);
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            assertEquals(50, lamp.brightness);
        }
    }

    @Test
    public void presetIsPreviewedSavedShownAndCleared() throws Exception {
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(3);
        ActivityController<? extends Activity> content = openLamp(3);
        // A long press on the second preset opens the preset editor. The control screen is paused
        // by hand because it was started outside a full activity stack.
        content.get().findViewById(R.id.iv_ctrl_2).performLongClick();
        content.pause();
        Activity editor = next().get();
        assertTrue(fragment(editor, R.id.host_content) instanceof ColorSetFragment);

        // The editor previews the picked colour straight on the lamp.
        touch(editor.findViewById(R.id.custom_view_color_picker_view), 0.5f, 0.75f);
        assertEquals(255, lamp.green);
        int red = lamp.red;
        assertTrue(red < 255);

        EditText name = (EditText) editor.findViewById(R.id.color_lump_name);
        View done = editor.findViewById(R.id.color_lump_set_done);
        done.performClick();
        // An empty name is refused with a toast.
        assertEquals(AppTestSupport.string(R.string.name_can_not_null), AppTestSupport.lastToast());
        name.setText("ABCDEFGHIJKLMNOPQ");
        // A 17-letter name is refused as too long.
        done.performClick();
        assertEquals(AppTestSupport.string(R.string.name_too_long), AppTestSupport.lastToast());
        name.setText("Lime");
        done.performClick();
        assertTrue(editor.isFinishing());
        // The preset is saved for lamp 3 under key 1, the slot of iv_ctrl_2.
        assertEquals("Lime", AppContext.getColorLumpSparse(3).get(1).colorName);

        // Resuming makes the control screen reread the saved presets, so the label shows the new
        // name.
        content.resume();
        AppTestSupport.settle(200);
        assertEquals("Lime", text(content.get(), R.id.tv_ctrl_2));
        // Clicking preset 1 first changes the colour, so that clicking preset 2 then shows the
        // saved colour coming back.
        content.get().findViewById(R.id.iv_ctrl_1).performClick();
        content.get().findViewById(R.id.iv_ctrl_2).performClick();
        AppTestSupport.settle(200);
        assertEquals(red, lamp.red);
        assertEquals(255, lamp.green);

        content.get().findViewById(R.id.iv_ctrl_2).performLongClick();
        content.pause();
        editor = next().get();
        assertEquals("Lime", ((EditText) editor.findViewById(R.id.color_lump_name)).getText().toString());
        // Clearing removes the saved preset, and the label falls back to its default name.
        editor.findViewById(R.id.clear_values_set).performClick();
        assertTrue(editor.isFinishing());
        content.resume();
        AppTestSupport.settle(200);
        assertNull(AppContext.getColorLumpSparse(3).get(1));
        assertEquals(AppTestSupport.string(R.string.color_orange), text(content.get(), R.id.tv_ctrl_2));
    }
}

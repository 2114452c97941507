/*
 * Checks that every layout resource inflates, then drives the custom views with synthetic
 * MotionEvents and asserts which listener callbacks fire, with what values, and where the swipe
 * row ends up scrolled. Each test starts from AppTestSupport.reset and a themed bare Activity. The
 * helpers lay views out at fixed sizes, build events stamped with the current uptime, and advance
 * the main looper through AppTestSupport.settle so delayed press handlers and scroll animations
 * can run. Most touches go straight to onTouchEvent; the swipe row gets dispatchTouchEvent so its
 * own interception logic runs.
 */
package com.braralor.meshlamp.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every layout inflates; the custom views turn touches into the callbacks their screens use. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Host activity and inflation context for every test; set up fresh before each one.
     */
    private Activity mActivity;
    /**
     * Callback names in arrival order; comparing List.toString against text like "[start, long]"
     * checks both the order and the count.
     */
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // setup() drives the activity through create, start and resume so it can accept content
        // views.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // All later inflation uses this activity as its context, so theme attributes in the
        // layouts resolve against AppTheme.
        mActivity.setTheme(R.style.AppTheme);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // The relative path is resolved against the working directory. File.list returns null if
        // the directory is absent, and the length check would then throw NullPointerException.
        String[] files = new File("src/main/res/layout").list();
        // Fails the test if the listing yields too few files, rather than letting it pass with
        // little or nothing inflated.
        assertTrue(files.length > 60);
        for (String file : files) {
            // For example, "main.xml" becomes "main", which must match an R.layout field;
            // otherwise getField throws NoSuchFieldException.
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // With attachToRoot false, the throwaway FrameLayout only supplies layout params,
                // and the inflated root itself is returned.
                assertTrue(LayoutInflater.from(mActivity).inflate(id, new FrameLayout(mActivity), false) != null);
            } catch (RuntimeException e) {
                // Rethrown so that the failure names the layout that broke.
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
        }
    }

    @Test
    public void imageTellsTapPressStartAndLongPressApart() throws Exception {
        // show has already attached and settled the layout, so the icon has real bounds and (10,
        // 10) falls inside it.
        CustomClickImageView view = (CustomClickImageView) show(R.layout.view_device_details_item).findViewById(R.id.iv_device_icon);
        view.setOnPressEventListener(new CustomClickImageView.OnPressEventListener() {
            public void onPress() { mCalls.add("tap"); }
            public void onLongPressStart() { mCalls.add("start"); }
            public void onLongPress() { mCalls.add("long"); }
        });
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        AppTestSupport.settle(100);
        // Released after 100 ms, the press counts only as a tap.
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("[tap]", mCalls.toString());

        mCalls.clear();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        AppTestSupport.settle(500);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        // Held 500 ms, the press has already reported the long-press start. The extra 1000 ms
        // after release shows that lifting the finger stops the full long press.
        AppTestSupport.settle(1000);
        assertEquals("[start]", mCalls.toString());

        mCalls.clear();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // Held 1100 ms, both long-press stages have fired by the time the finger lifts, and no tap
        // follows.
        AppTestSupport.settle(1100);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("[start, long]", mCalls.toString());

        // Sliding off the image cancels the press: no tap.
        mCalls.clear();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 500, 10);
        touch(view, MotionEvent.ACTION_UP, 500, 10);
        // Waiting 1100 ms shows the cancel also stops the long-press callbacks, not just the tap.
        AppTestSupport.settle(1100);
        assertEquals("[]", mCalls.toString());
    }

    @Test
    public void seekBarAndColourWheelReportTheTouchedValue() {
        CustomSeekBar bar = new CustomSeekBar(mActivity);
        // The width is exactly 420 and the height at most 20, so x positions map onto a known
        // width.
        layout(bar, 420, 20);
        // A final array because the anonymous listener can only write to effectively final locals.
        // Slot 0 holds the latest position and slot 1 holds isUp as 1 or 0.
        final float[] position = new float[2];
        bar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            public void onPositionChanged(float p, boolean isUp) {
                position[0] = p;
                position[1] = isUp ? 1 : 0;
            }
        });
        touch(bar, MotionEvent.ACTION_DOWN, 9, 10);
        // x 9 already reads as 0 within 0.01, while x 210, half of 420, reads 0.5.
        assertEquals(0f, position[0], 0.01f);
        touch(bar, MotionEvent.ACTION_MOVE, 210, 10);
        assertEquals(0.5f, position[0], 0.01f);
        assertEquals(0f, position[1], 0f);
        // UP at x 900, far past the width, clamps to exactly 1 and reports isUp.
        touch(bar, MotionEvent.ACTION_UP, 900, 10);
        assertEquals(1f, position[0], 0f);
        assertEquals(1f, position[1], 0f);

        ColorPickView wheel = new ColorPickView(mActivity);
        // A 216 by 216 square puts the centre at (108, 108).
        layout(wheel, 216, 216);
        final List<float[]> hsb = new ArrayList<>();
        wheel.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            public void onColorChanged(float[] value, boolean reqUpdate) {
                // Copies into a new array so that each entry keeps the values from its own call.
                hsb.add(new float[]{value[0], value[1], value[2], reqUpdate ? 1 : 0});
            }
        });
        // Radius 100 around (108, 108): straight down at half the radius, then the right edge.
        touch(wheel, MotionEvent.ACTION_DOWN, 108, 158);
        touch(wheel, MotionEvent.ACTION_UP, 300, 108);
        // DOWN at (108, 158) is 50 px straight below the centre, giving hue 90, saturation 50/100
        // = 0.5, brightness 1 and no update request. UP at (300, 108) is 192 px right, beyond the
        // radius, giving hue 0, saturation clamped to 1 and an update request.
        assertEquals(90f, hsb.get(0)[0], 0.1f);
        assertEquals(0.5f, hsb.get(0)[1], 0.01f);
        assertEquals(1f, hsb.get(0)[2], 0f);
        assertEquals(0f, hsb.get(0)[3], 0f);
        assertEquals(0f, hsb.get(1)[0], 0.1f);
        assertEquals(1f, hsb.get(1)[1], 0f);
        assertEquals(1f, hsb.get(1)[3], 0f);
    }

    @Test
    public void rowSwipesOpenAndCloses() throws Exception {
        // Shown in the activity so that the menu buttons have real measured widths.
        View row = show(R.layout.device_alarm_item);
        SwipeMenuLayout swipe = (SwipeMenuLayout) row.findViewById(R.id.swipeMenu);
        // The fully open scroll offset is expected to be the combined width of the edit and delete
        // buttons.
        int menu = swipe.findViewById(R.id.edit_alarm).getWidth() + swipe.findViewById(R.id.delete_alarm).getWidth();
        assertTrue(menu > 0);

        // A quarter-width drag snaps back closed, while a three-quarter drag settles fully open.
        swipeLeft(swipe, menu / 4);
        assertEquals(0, swipe.getScrollX());

        swipeLeft(swipe, menu * 3 / 4);
        assertEquals(menu, swipe.getScrollX());
        // With the row fully open, the delete button's right edge, shifted by the scroll, lies
        // inside the row, so the whole menu is visible.
        assertFalse(swipe.findViewById(R.id.delete_alarm).getRight() - swipe.getScrollX() > swipe.getWidth());

        swipe.smoothClose();
        // smoothClose only starts an animation; frames makes the drawing passes advance it.
        frames(swipe);
        assertEquals(0, swipe.getScrollX());
    }

    /**
     * The drag presses 10 px inside the right edge and moves left in 10 px steps. For example, a
     * distance of 100 sends 11 MOVEs from start to start-100, then lifts there and lets the settle
     * animation run.
     */
    private void swipeLeft(SwipeMenuLayout swipe, int distance) throws Exception {
        int y = swipe.getHeight() / 2;
        int start = swipe.getWidth() - 10;
        swipe.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, start, y));
        for (int x = start; x >= start - distance; x -= 10) {
            swipe.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y));
        }
        swipe.dispatchTouchEvent(event(MotionEvent.ACTION_UP, start - distance, y));
        frames(swipe);
    }

    /** Lets the scroll animation run as the screen's drawing passes would. */
    private static void frames(View view) throws Exception {
        // The bitmap is sized to the view; createBitmap throws if the view has zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 50 ms looper time give 500 ms in all. Drawing the parent draws the
            // child, so its scroll can step on each pass.
            AppTestSupport.settle(50);
            ((View) view.getParent()).draw(canvas);
        }
    }

    /**
     * Wraps the view in a FrameLayout made the content view, then settles 100 ms so a layout pass
     * gives it a size.
     */
    private View show(int layout) throws Exception {
        FrameLayout parent = new FrameLayout(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(layout, parent, false);
        parent.addView(view);
        mActivity.setContentView(parent);
        AppTestSupport.settle(100);
        return view;
    }

    private static void layout(View view, int width, int height) {
        // EXACTLY fixes the width; AT_MOST lets the view pick any height up to the given one.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    private static void touch(View view, int action, float x, float y) {
        // Calls onTouchEvent directly, so no parent interception or dispatch runs.
        view.onTouchEvent(event(action, x, y));
    }

    private static MotionEvent event(int action, float x, float y) {
        // The down time and event time are the same instant, so every event looks like the start
        // of its own gesture to code that reads getDownTime.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}

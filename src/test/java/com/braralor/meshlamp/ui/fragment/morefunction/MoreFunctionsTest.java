/*
 * Robolectric tests that drive the app's extra-function pages through their views and check what
 * reaches lamps of a simulated mesh: breath modes, a colour picked from a camera picture, music
 * and microphone levels, shakes, a colour game, an egg-hit game and a recording screen. Each test
 * starts from state cleared by AppTestSupport and waits until the app is logged in to the mesh. It
 * then opens a page with an intent carrying "page_type" and "mCurrMeshAddress", clicks or feeds
 * sensors, and reads the lamp's red, green, blue or breathMode fields. Audio and sensor work runs
 * on other threads, so the helpers mix real sleeps with AppTestSupport.settle, and waitFor polls
 * for up to ten seconds.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.MusicPlayService;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.AudioRecordActivity;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.common.MusicMetadataReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DeviceVisualizer shadow applies to every test here, so any Visualizer the music service
 * creates reports the capture sizes and rate of that shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoreFunctionsTest.DeviceVisualizer.class)
public class MoreFunctionsTest {

    @Before
    public void setUp() throws Exception {
        // The simulated mesh, toasts and started activities are shared state, and the assertions
        // read absolute lamp values. Clearing them before each test keeps one test's lamp colours
        // and queued activities from reaching the next.
        AppTestSupport.reset();
    }

    /** J27: the breath tab's grid has the items of the lamp's type (none open without an address); lamp 1's breath item opens the page whose nine modes reach the lamp. */
    @Test
    public void breathTabOpensTheBreathPageAndEachModeReachesTheLamp() throws Exception {
        startApp();
        // The breath grid's item count depends on the address in the intent: 2 items for address 4
        // and 7 for 0xFFFF here, then 8 for address 1 further down.
        RecyclerView grid = breathTab(4);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(7, breathTab(0xFFFF).getAdapter().getItemCount());
        // With address 0, a tap on the first item only shows the login reminder toast, and
        // nextStarted confirms that no activity was launched.
        grid = breathTab(0);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.breath_img).performClick();
        assertEquals(AppTestSupport.string(R.string.login_remind), AppTestSupport.lastToast());
        assertNull(AppTestSupport.nextStarted());
        grid = breathTab(1);
        assertEquals(8, grid.getAdapter().getItemCount());
        // The item is found by its label text; the clickable image is a sibling under the same
        // parent, so the search goes up one level first.
        View item = AppTestSupport.findText(grid, AppTestSupport.string(R.string.breath_mode));
        ((View) item.getParent()).findViewById(R.id.breath_img).performClick();
        Activity more = AppTestSupport.nextStarted();
        assertTrue(more instanceof MoreActivity);
        // The settle lets MoreActivity attach its page before the title text is searched in the
        // window.
        AppTestSupport.settle(100);
        assertNotNull(AppTestSupport.findText(more.getWindow().getDecorView(), AppTestSupport.string(R.string.breath_mode)));

        RecyclerView modes = (RecyclerView) more.findViewById(R.id.show_breath_mode);
        // findViewHolderForAdapterPosition gives holders only for laid-out rows, so the list is
        // measured at 1080x1920 before the nine positions are clicked.
        layout(modes);
        assertEquals(9, modes.getAdapter().getItemCount());
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);
        // Position i must set breathMode to i + 1: the first item gives mode 1 and the ninth gives
        // mode 9.
        for (int i = 0; i < 9; i++) {
            modes.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.breath_img).performClick();
            AppTestSupport.settle(100);
            assertEquals(i + 1, lamp.breathMode);
        }
        // Lamp 2 keeps breathMode 0, which shows the commands went only to the address in the
        // intent.
        assertEquals(0, SimulatedMesh.get().getLamp(2).breathMode);
    }

    /** J28: the camera's picture comes back through MoreActivity; the touched point's colour goes to the lamp. */
    @Test
    public void cameraPictureTouchedPointColoursTheLamp() throws Exception {
        startApp();
        // Page type 1 for lamp 2.
        MoreActivity more = openMore(1, 2).get();
        more.findViewById(R.id.take_photo_button).performClick();
        Intent capture = shadowOf(more).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 10x10 bitmap whose left half (x 0 to 4) is red and right half (x 5 to 9) is blue, so
        // the horizontal position of a touch picks the colour.
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                photo.setPixel(x, y, x < 5 ? Color.RED : Color.BLUE);
            }
        }
        // The picture comes back as the "data" extra of an OK result, fed to the pending request
        // captured above.
        shadowOf(more).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        View image = more.findViewById(R.id.take_photo_image);
        // Layout gives the image view a size; the touch points below are fractions of its width
        // and height.
        layout(more.getWindow().getDecorView());
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(2);
        // A point three quarters across must fall in the blue half and one a quarter across in the
        // red half, as the two colour assertions require.
        touch(image, image.getWidth() * 3 / 4, image.getHeight() / 2);
        assertRgb(lamp, 0, 0, 255);
        touch(image, image.getWidth() / 4, image.getHeight() / 2);
        assertRgb(lamp, 255, 0, 0);
        // The swatch keeps the colour of the last touch, which was red.
        assertEquals(Color.RED, ((ColorDrawable) more.findViewById(R.id.take_photo_color).getBackground()).getColor());
    }

    /** J29: songs of the library and of the music folders are listed, played, paused, stepped; the music's level colours the lamp. */
    @Test
    public void musicPageListsPlaysAndColoursTheLamp() throws Exception {
        startApp();
        // MediaLibrary is registered under MediaStore's authority, so the app's audio query
        // reaches its two rows instead of an empty store.
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        // Three files go into the Music folder; the third gets a title but no artist. The list
        // must end with three songs: Alpha, Beta and Library song. So out of five candidates the
        // artist-less file and the short Ring clip are left out.
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        song(folder, "a.mp3", "Anna", "Alpha");
        song(folder, "b.mp3", "Bert", "Beta");
        song(folder, "c.mp3", null, "No artist");
        // Every data source reports a 60 000 ms duration, so ShadowMediaPlayer can prepare and
        // play any song the service picks.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // The service is created and its binder registered before the page opens, so the page
        // binds to this same instance and the test can query it.
        MusicPlayService service = musicService();
        final MoreActivity more = openMore(2, 3).get();
        final ListView list = (ListView) more.findViewById(R.id.music_list);
        // The list fills off the main thread, so the test polls until it holds three entries.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        // Titles are read in the service's own order because the test does not fix how folder and
        // library songs interleave. Later steps refer to songs by this index.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(service.getMusicInfo(i).title);
        }
        assertTrue(titles.contains("Alpha") && titles.contains("Beta") && titles.contains("Library song"));

        TextView current = (TextView) more.findViewById(R.id.music_current_title);
        TextView playPause = (TextView) more.findViewById(R.id.music_play_pause);
        // Clicking row 0 plays titles.get(0), and the button then offers pause.
        list.performItemClick(null, 0, 0);
        AppTestSupport.settle(300);
        assertTrue(service.isPlaying());
        assertEquals(titles.get(0), current.getText().toString());
        assertEquals(AppTestSupport.string(R.string.music_pause), playPause.getText().toString());
        playPause.performClick();
        AppTestSupport.settle(100);
        assertFalse(service.isPlaying());
        assertEquals(AppTestSupport.string(R.string.music_play), playPause.getText().toString());
        // Next moves from index 0 to 1. Two presses of previous then go 1 to 0 to 2, wrapping from
        // the first song to the last of three.
        more.findViewById(R.id.music_next).performClick();
        AppTestSupport.settle(300);
        assertEquals(titles.get(1), current.getText().toString());
        more.findViewById(R.id.music_previous).performClick();
        more.findViewById(R.id.music_previous).performClick();
        AppTestSupport.settle(300);
        assertEquals(titles.get(2), current.getText().toString());
        TextView loop = (TextView) more.findViewById(R.id.music_loop_mode);
        // One click moves the loop mode to the second entry of music_loop_modes. In that mode,
        // next leaves index 2 playing, so the current song repeats.
        loop.performClick();
        AppTestSupport.settle(100);
        assertEquals(more.getResources().getStringArray(R.array.music_loop_modes)[1], loop.getText().toString());
        more.findViewById(R.id.music_next).performClick();
        AppTestSupport.settle(300);
        assertEquals(titles.get(2), current.getText().toString());

        // The service's private field "visualizer" is read by reflection to reach its shadow;
        // renaming that field breaks this test.
        Field field = MusicPlayService.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        ShadowVisualizer visualizer = Shadow.extract(field.get(service));
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(3);
        // Every FFT byte set to 2 must give pure red on lamp 3, and 100 must give magenta (255, 0,
        // 255). Lamp 1's green stays 255, which shows the music colours only the page's address.
        capture(visualizer, 2);
        assertRgb(lamp, 255, 0, 0);
        capture(visualizer, 100);
        assertRgb(lamp, 255, 0, 255);
        assertEquals(255, SimulatedMesh.get().getLamp(1).green);
        // silence (zero pairs) is the quietest level; the range stays, so a quiet level is warm again
        capture(visualizer, 0);
        assertRgb(lamp, 255, 0, 0);
        capture(visualizer, 2);
        // After silence, level 2 is no longer pure red: green rises while blue stays 0.
        assertTrue(lamp.green > 0 && lamp.blue == 0);
    }

    /** The ID3v2 reader of music files: a tag's frames and the song's artist. */
    @Test(timeout = 60000)
    public void id3v2TagOfAMusicFileIsRead() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tagged.mp3");
        FileOutputStream out = new FileOutputStream(file);
        // An ID3v2.3 header with a size of 45, which is three frames of 15 bytes each: a 10-byte
        // frame header plus 5 bytes of data. Each frame's data is an encoding byte 0 followed by
        // four ASCII characters.
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 45});
        out.write(new byte[]{'T', 'Y', 'E', 'R', 0, 0, 0, 5, 0, 0, 0, '2', '0', '1', '9'});
        out.write(new byte[]{'T', 'A', 'L', 'B', 0, 0, 0, 5, 0, 0, 0, 'A', 'l', 'b', 'a'});
        out.write(new byte[]{'T', 'O', 'P', 'E', 0, 0, 0, 5, 0, 0, 0, 'A', 'n', 'n', 'a'});
        // Zero bytes after the tag stand for the audio that follows it.
        out.write(new byte[64]);
        out.close();
        MusicMetadataReader.Id3v2Parser parser = new MusicMetadataReader.Id3v2Parser(file.getPath());
        // The parser keeps frames in an indexed array; the year frame is expected at index 4. With
        // no lead artist frame here, the song's artist must come from the TOPE frame.
        assertEquals("2019", parser.frames[4].getText());
        assertEquals("Anna", parser.toSongInfo().artist);
    }

    /** J29: the microphone tab records and sends the sound's colours to all lamps. */
    @Test
    public void microphoneTabColoursAllLamps() throws Exception {
        startApp();
        // Single-element arrays let the anonymous source read a level the test changes later and
        // record the AudioRecord the app creates.
        final short[] level = {100};
        final AudioRecord[] recorder = new AudioRecord[1];
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                recorder[0] = record;
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                        // A level of 0 makes each read return zero shorts, like a read that got
                        // nothing.
                        if (level[0] == 0) {
                            return 0;
                        }
                        for (int i = 0; i < sizeInShorts; i++) {
                            audioData[offsetInShorts + i] = level[0];
                        }
                        return sizeInShorts;
                    }
                };
            }
        });
        // The music service must be bound before the music page opens; the microphone tab is on
        // that page.
        musicService();
        // Page type 2 opens at address 1, yet the microphone colours every lamp, so lamp 6 and the
        // whole mesh are checked.
        ActivityController<MoreActivity> controller = openMore(2, 1);
        MoreActivity more = controller.get();
        more.findViewById(R.id.music_tab_mic).performClick();
        AppTestSupport.settle(100);
        // Level 100 must drive lamp 6's green to 0, and level 10000 must drive its blue to 255;
        // after that no lamp may show green.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SimulatedMesh.get().getLamp(6).green == 0;
            }
        });
        level[0] = 10000;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SimulatedMesh.get().getLamp(6).blue == 255;
            }
        });
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            assertEquals(0, lamp.green);
        }
        // a block whose level is not a number (log of a negative mean) leaves the lamps as they are
        level[0] = -10000;
        // The recording loop runs on its own thread, so real time must pass for it to read several
        // blocks at the new level.
        Thread.sleep(500);
        AppTestSupport.settle(300);
        assertEquals(255, SimulatedMesh.get().getLamp(6).blue);
        // a pass that reads nothing changes nothing; the next sound still reaches the lamps
        level[0] = 0;
        Thread.sleep(300);
        level[0] = 100;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SimulatedMesh.get().getLamp(6).blue == 0;
            }
        });
        // The usual teardown order, which lets the page release the recorder as it would on a
        // device.
        controller.pause().stop().destroy();
        // leaving the page frees the microphone
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder[0].getState());
    }

    /** J30: a shake (accelerometer above the threshold) gives the lamp a new colour; gravity alone does not. */
    @Test
    public void shakeChangesTheLampColour() throws Exception {
        startApp();
        // Page type 3 for lamp 5; openMore adds the accelerometer before the page goes past
        // create.
        ActivityController<MoreActivity> controller = openMore(3, 5);
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Exactly one listener is registered while the page is showing.
        assertEquals(1, shadowSensors.getListeners().size());
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(5);
        // Gravity alone, 9.8 on the y axis, keeps the lamp at white.
        shake(shadowSensors, 0, 9.8f, 0);
        assertRgb(lamp, 255, 255, 255);
        shake(shadowSensors, 20f, 9.8f, 0);
        int first = Color.rgb(lamp.red, lamp.green, lamp.blue);
        assertNotEquals(Color.WHITE, first);
        // Real time passes before the second, opposite shake, which must give a colour different
        // from the first.
        Thread.sleep(350);
        shake(shadowSensors, -20f, 9.8f, 5f);
        assertNotEquals(first, Color.rgb(lamp.red, lamp.green, lamp.blue));
        // Pausing must unregister the listener, leaving the sensor manager with none.
        controller.pause();
        assertEquals(0, shadowSensors.getListeners().size());
    }

    /** J31: the picture's colour is spoken and shown on the lamp; a wrong answer plays "wrong", a right one "right" and the next picture. */
    @Test
    public void babyColourGameSpeaksShowsAndJudges() throws Exception {
        startApp();
        final List<DataSource> played = new ArrayList<>();
        // Each data source the app prepares is recorded in order, so played lists the clips as
        // they are spoken; each is reported as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                played.add(source);
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        MoreActivity more = openMore(4, 1).get();
        // The three arrays run in parallel: index i gives a colour's clip, its button and its hue
        // in degrees.
        int[] clips = {R.raw.red_en, R.raw.orange_en, R.raw.yellow_en, R.raw.green_en, R.raw.cyan_en, R.raw.blue_en, R.raw.purple_en, R.raw.pink_en};
        int[] buttons = {R.id.red, R.id.orange, R.id.yellow, R.id.green, R.id.cyan, R.id.blue, R.id.purple, R.id.pink};
        float[] hues = {0, 14.4f, 60, 120, 170, 240, 284.4f, 351};
        // Opening the page speaks exactly one colour clip, and the lamp's hue must be within 2
        // degrees of that colour's hue.
        assertEquals(1, played.size());
        int colour = indexOf(played.get(0), clips);
        assertTrue(colour >= 0);
        AppTestSupport.settle(200);
        float[] hsv = new float[3];
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);
        Color.RGBToHSV(lamp.red, lamp.green, lamp.blue, hsv);
        assertEquals(hues[colour], hsv[0], 2f);

        // (colour + 1) % 8 is always a wrong button, wrapping 7 to 0, and must play the "wrong"
        // clip.
        more.findViewById(buttons[(colour + 1) % 8]).performClick();
        assertEquals(raw(R.raw.aha_wong_en), played.get(1));
        // After the wrong answer, 1.7 s of real time passes and nothing else may play, so played
        // stays at two.
        Thread.sleep(1700);
        AppTestSupport.settle(100);
        assertEquals(2, played.size());

        // The right button plays the "right" clip, and the next picture's colour clip follows it,
        // which waitFor detects as a fourth entry.
        more.findViewById(buttons[colour]).performClick();
        assertEquals(raw(R.raw.year_right_en), played.get(2));
        final int count = played.size();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return played.size() > count;
            }
        });
        assertTrue(indexOf(played.get(3), clips) >= 0);
        // The x button finishes the activity.
        more.findViewById(R.id.x).performClick();
        assertTrue(more.isFinishing());
    }

    /** J32: a hit on the egg counts and flashes the lamp (bright, then dim); a miss does nothing; back closes the page. */
    @Test
    public void pinchBombHitsFlashTheLampAndBackCloses() throws Exception {
        startApp();
        MoreActivity more = openMore(5, 2).get();
        // Page type 5 for lamp 2; this page hides the shared header title.
        assertEquals(View.GONE, more.findViewById(R.id.header_title).getVisibility());
        more.findViewById(R.id.bomb_start).performClick();
        AppTestSupport.settle(50);
        int[] cells = {R.id.bomb_cell_1, R.id.bomb_cell_2, R.id.bomb_cell_3, R.id.bomb_cell_4, R.id.bomb_cell_5,
                R.id.bomb_cell_6, R.id.bomb_cell_7, R.id.bomb_cell_8, R.id.bomb_cell_9};
        View egg = null;
        View empty = null;
        // The egg is the cell whose background is 0xFFFFD54F. Any other cell serves as the miss,
        // and the last one checked is kept.
        for (int id : cells) {
            View cell = more.findViewById(id);
            if (((ColorDrawable) cell.getBackground()).getColor() == 0xFFFFD54F) {
                egg = cell;
            } else {
                empty = cell;
            }
        }
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(2);
        TextView score = (TextView) more.findViewById(R.id.bomb_score);
        // A miss leaves the score at 0 and the lamp at white.
        empty.performClick();
        AppTestSupport.settle(50);
        assertEquals(more.getString(R.string.pinch_bomb_score, 0), score.getText().toString());
        assertRgb(lamp, 255, 255, 255);
        egg.performClick();
        AppTestSupport.settle(50);
        assertEquals(more.getString(R.string.pinch_bomb_score, 1), score.getText().toString());
        // Right after a hit, the brightest channel is 255; 300 ms later it has dropped to 51.
        assertEquals(255, Math.max(lamp.red, Math.max(lamp.green, lamp.blue)));
        AppTestSupport.settle(300);
        assertEquals(51, Math.max(lamp.red, Math.max(lamp.green, lamp.blue)));
        // The back view finishes the page.
        more.findViewById(R.id.ll_back_view).performClick();
        assertTrue(more.isFinishing());
    }

    /** The recording screen (buffer 4000, a decimation step that is no power of two) colours all lamps; leaving it ends the recording. */
    @Test
    public void recordScreenColoursAllLampsUntilItIsLeft() throws Exception {
        startApp();
        final short[] level = {100};
        final int[] reads = {0};
        // setSource serves every AudioRecord the same samples and counts reads, so the test can
        // tell when recording stops.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                reads[0]++;
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = level[0];
                }
                return sizeInShorts;
            }
        });
        // AudioRecordActivity is built directly with its full setup, not through MoreActivity.
        ActivityController<AudioRecordActivity> controller = Robolectric.buildActivity(AudioRecordActivity.class).setup();
        controller.get().findViewById(R.id.start_record).performClick();
        final SimulatedLamp lamp = SimulatedMesh.get().getLamp(6);
        // Level 100 must make lamp 6 red and level 10000 magenta.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Color.rgb(lamp.red, lamp.green, lamp.blue) == Color.RED;
            }
        });
        level[0] = 10000;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Color.rgb(lamp.red, lamp.green, lamp.blue) == Color.MAGENTA;
            }
        });
        // 300 ms after destroy the recording thread should have stopped; the read count must then
        // stay unchanged over a further 500 ms.
        controller.pause().stop().destroy();
        Thread.sleep(300);
        int count = reads[0];
        Thread.sleep(500);
        assertEquals(count, reads[0]);
    }

    /** Robolectric's Visualizer with the capture sizes and rate that a device reports. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Capture sizes in bytes; the app's capture size must fit between these bounds.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Visualizer capture rates are given in millihertz, so this is 20 Hz.
            return 20000;
        }
    }

    /** MediaStore's audio table as the system would have it: a song and a short clip (skipped, under 10 s). */
    public static class MediaLibrary extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are whatever projection the app asks for. Each row holds seven
            // values, so that projection must name seven columns, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Lib", "Library song", "l.mp3", "/system/media/l.mp3", "200000", "Album"});
            // Its duration of 4000 is under the 10 s limit, so this clip must not appear in the
            // list.
            cursor.addRow(new Object[]{2, "Lib", "Ring", "r.ogg", "/system/media/r.ogg", "4000", "Album"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Page type 0 opens ContentActivity for the given address; the breath tab is clicked and its
     * grid laid out so view holders exist.
     */
    private static RecyclerView breathTab(int address) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        intent.putExtra("mCurrMeshAddress", address);
        intent.putExtra("page_type", 0);
        Activity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        content.findViewById(R.id.tv_dev_ctrl_breath).performClick();
        AppTestSupport.settle(100);
        RecyclerView grid = (RecyclerView) content.findViewById(R.id.more_function_list);
        layout(grid);
        return grid;
    }

    /** Starts the app and waits, as the user does, until it is logged in to the mesh. */
    private static void startApp() throws Exception {
        // The existing wait is needed because LauncherActivity routes on real time.
        AppTestSupport.startApp();
        // LauncherActivity routes after 1 s of real time, which startApp may not have waited for.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each poll takes the next started activity off the queue, so screens launched on
                // the way to login are started and no longer pending.
                AppTestSupport.nextStarted();
                return TelinkLightService.Instance() != null && TelinkLightService.Instance().isLogin();
            }
        });
    }

    /** The music service, bound as the system would bind it for NewMusicFragment. */
    private static MusicPlayService musicService() {
        // Only create runs, so the service holds its state without being started. Registering its
        // binder for the service's component hands that same instance to any bindService call from
        // the app.
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayService.class), service.onBind(null));
        return service;
    }

    /** MoreActivity as MoreFragment starts it; the fragment's views exist once it returns. */
    private static ActivityController<MoreActivity> openMore(int pageType, int address) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class);
        intent.putExtra("page_type", pageType);
        intent.putExtra("mCurrMeshAddress", address);
        // Only create runs at first, so the shake page's accelerometer can be added before the
        // rest of the lifecycle.
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class, intent).create();
        if (pageType == 3) {
            SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        controller.start().postCreate(null).resume().visible();
        AppTestSupport.settle(100);
        return controller;
    }

    /**
     * Writes a 64-byte file of zeros and registers its title, and its artist unless null, with the
     * metadata shadow under the file's absolute path.
     */
    private static void song(File folder, String name, String artist, String title) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
    }

    /** One FFT capture whose parts all have the given amplitude, as the player's Visualizer would deliver it. */
    private static void capture(ShadowVisualizer visualizer, final int amplitude) throws Exception {
        // The amplitude is cast to a byte: 2 and 100 stay as they are, while anything above 127
        // would wrap to a negative value.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                for (int i = 0; i < fft.length; i++) {
                    fft[i] = (byte) amplitude;
                }
                return Visualizer.SUCCESS;
            }
        });
        // Real time passes before the capture is triggered, and settling then runs what the
        // listener posted to the main thread.
        Thread.sleep(100);
        visualizer.triggerDataCapture();
        AppTestSupport.settle(100);
    }

    /**
     * A fresh accelerometer event with the given axis values goes to every registered listener,
     * followed by a settle.
     */
    private static void shake(ShadowSensorManager sensors, float x, float y, float z) throws Exception {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).build());
        AppTestSupport.settle(50);
    }

    private static void touch(View view, float x, float y) throws Exception {
        // Only ACTION_UP is sent, with down and event times of 0, so the view must act on the
        // release alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.settle(50);
    }

    /**
     * The same android.resource URI form with a numeric id that the game uses for its clips, so
     * these values compare equal to the recorded data sources.
     */
    private static DataSource raw(int id) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
    }

    /**
     * Returns the position of the clip whose URI equals source, or -1 when it is none of them.
     */
    private static int indexOf(DataSource source, int[] clips) {
        for (int i = 0; i < clips.length; i++) {
            if (raw(clips[i]).equals(source)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares packed colours, so a mismatch in any channel fails and the message shows both
     * values.
     */
    private static void assertRgb(SimulatedLamp lamp, int red, int green, int blue) {
        assertEquals(Color.rgb(red, green, blue), Color.rgb(lamp.red, lamp.green, lamp.blue));
    }

    /**
     * Polls for up to 10 s, with a 30 ms real sleep plus a 50 ms settle per round. The condition
     * is evaluated once more at the end, so a timeout fails as an assertion.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            Thread.sleep(30);
            AppTestSupport.settle(50);
        }
        assertTrue(condition.call());
    }

    private static void layout(View view) {
        // Exact 1080x1920 specs give every view a fixed size, which the RecyclerView lookups and
        // the touch fractions depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}

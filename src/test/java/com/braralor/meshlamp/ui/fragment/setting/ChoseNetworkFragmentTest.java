/*
 * Drives the mesh list screen through its real UI under Robolectric. Each test calls openNetworks
 * to go from the home screen through settings to the list, finds rows by their visible name with
 * row, and adds meshes through the "+" popup and name dialog with createMesh.
 * AppTestSupport.settle advances time so that asynchronous login, scanning and cloud calls finish
 * before each assertion. State lives in shared singletons such as AppContext, PrefsStore,
 * SimulatedMesh and TelinkLightService, which setUp resets. The QR tests go both ways through
 * ZXing: decode reads a saved picture, and frame paints a generated code into a fake camera
 * preview buffer.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.meshlamp.AppTestSupport;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.zxing.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tuya.smart.android.network.cloud.StandInCloudServer;
import com.tuya.smart.common.CameraManager;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.PrefsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixels, which the
 * QR round trips depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoseNetworkFragmentTest {

    /**
     * Set by openNetworks and kept so a test can pause and resume the home screen after leaving
     * the list, then check what home shows for the current mesh.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        // The counts asserted below assume each test starts from the same reset state, with the
        // default mesh as the only one.
        AppTestSupport.reset();
    }

    @Test
    public void createLocalMeshAndSwitchBetweenMeshes() throws Exception {
        // A lamp that already belongs to a mesh named Garden, so logging into the new Garden mesh
        // finds a device; home later labels it with its mesh address 9.
        SimulatedMesh.get().addLamp(new SimulatedLamp("Garden", "2846", 9, 0xA101, "02:00:00:00:00:09", "1.30"));
        Activity networks = openNetworks(false);
        createMesh(networks, "Garden");
        // Creating a mesh puts it in the in-memory map, makes it current, stores its name as the
        // mesh account preference and writes it to the mesh table.
        assertTrue(AppContext.meshMap.containsKey("Garden"));
        assertEquals("Garden", AppContext.getMeshController().getCurrentMesh().name);
        assertEquals("Garden", PrefsStore.getMeshAccount());
        assertNotNull(AppContext.getMeshDao().queryAllMeshes().get("Garden"));
        // Login to the new mesh is asynchronous; 1500 ms of simulated time lets it finish before
        // isLogin is read.
        AppTestSupport.settle(1500);
        assertTrue(TelinkLightService.Instance().isLogin());
        assertNotNull(AppTestSupport.findText(networks.getWindow().getDecorView(), "Garden"));

        // J36: back to the default mesh, then to Garden again through the rows' check marks
        row(networks, AppTestSupport.string(R.string.defalut_home)).findViewById(R.id.chose_current_network).performClick();
        AppTestSupport.settle(3000);
        assertEquals("Fulife", AppContext.getMeshController().getCurrentMesh().name);
        row(networks, "Garden").findViewById(R.id.chose_current_network).performClick();
        AppTestSupport.settle(3000);
        assertEquals("Garden", PrefsStore.getMeshAccount());
        // Finishing the list and pausing and resuming home makes home reload for the current mesh;
        // the 4000 ms settle gives it time to reconnect and list lamps.
        networks.finish();
        mMain.pause().resume();
        AppTestSupport.settle(4000);
        View home = mMain.get().getWindow().getDecorView();
        // Home lists only the current mesh's lamps: the Garden lamp at address 9 appears, and
        // nothing is labelled with address 1.
        assertNotNull(AppTestSupport.findText(home, "Pendant light-9"));
        assertNull(AppTestSupport.findText(home, "Pendant light-1"));
    }

    @Test
    public void createLocalMeshChecks() throws Exception {
        Activity networks = openNetworks(false);
        // Each case pairs a rejected name with a label used only in the assertion message: the
        // reserved default name, an empty name, a name with '?', and a 13-character name. The
        // string id at the same index in ids gives the expected toast.
        String[][] cases = {{"Fulife", "cant_create_network"}, {"", "name_can_not_null"}, {"a?b", "cant_include"},
                {"abcdefghijklm", "name_too_long"}};
        int[] ids = {R.string.cant_create_network, R.string.name_can_not_null, R.string.cant_include, R.string.name_too_long};
        for (int i = 0; i < ids.length; i++) {
            createMesh(networks, cases[i][0]);
            assertEquals(cases[i][1], AppTestSupport.string(ids[i]), AppTestSupport.lastToast());
        }
        // The second Garden is refused as a duplicate. Two entries remain, the default mesh and
        // Garden, so none of the rejected names added anything.
        createMesh(networks, "Garden");
        createMesh(networks, "Garden");
        assertEquals(AppTestSupport.string(R.string.network_is_exist), AppTestSupport.lastToast());
        assertEquals(2, AppContext.meshMap.size());
    }

    @Test
    public void addFactoryLampsToCurrentMesh() throws Exception {
        // A gateway lamp in the default mesh at address 11. A later step looks up its cell by the
        // address it gets once it is added to Garden.
        SimulatedLamp gateway = new SimulatedLamp("Fulife", "2846", 11, 0xC100, "02:00:00:00:00:0B", "1.30");
        SimulatedMesh.get().addLamp(gateway);
        Activity networks = openNetworks(false);
        createMesh(networks, "Garden");
        AppTestSupport.settle(1500);
        // The add button only records a started intent. The test builds ScanDeviceActivity from
        // that intent because Robolectric does not start activities on its own.
        row(networks, "Garden").findViewById(R.id.add_device).performClick();
        ActivityController<ScanDeviceActivity> scan = Robolectric.buildActivity(ScanDeviceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AppTestSupport.settle(3000);
        // The status line reports seven lamps added, and the device table holds exactly that many.
        assertEquals(scan.get().getString(R.string.scan_device_done, 7),
                ((TextView) scan.get().findViewById(R.id.scan_device_status)).getText().toString());
        // exactly the added lamps are stored, at their new addresses
        assertEquals(7, AppContext.getDeviceTable().queryAllDevices().size());
        // Every simulated lamp, the gateway included, now belongs to Garden, has an address of at
        // most 7, and is stored under that address.
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            assertEquals("Garden", lamp.meshName);
            assertTrue(lamp.meshAddress <= 7);
            assertNotNull(AppContext.getDeviceTable().queryAllDevices().get(lamp.meshAddress));
        }
        scan.pause().stop().destroy();
        networks.finish();
        mMain.pause().resume();
        AppTestSupport.settle(4000);
        assertTrue(TelinkLightService.Instance().isLogin());
        View home = mMain.get().getWindow().getDecorView();
        assertNotNull(AppTestSupport.findText(home, "Pendant light-1"));
        // J20 from an added gateway: its cell is typed, so a long press takes the gateway branch (login first)
        String name = AppTestSupport.string(R.string.Gateway) + "-" + gateway.meshAddress;
        // Clears earlier started intents so the null check below sees only what the long press
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((View) AppTestSupport.findText(home, name).getParent()).performLongClick();
        // With no cloud login, the long press only shows the login reminder and opens no screen.
        assertEquals(AppTestSupport.string(R.string.login_reminder), AppTestSupport.lastToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void shareMeshByQrCode() throws Exception {
        Activity networks = openNetworks(false);
        createMesh(networks, "Garden");
        AppTestSupport.settle(1500);
        // another mesh is current: the picture is still named after the one shared
        createMesh(networks, "Loft");
        AppTestSupport.settle(1500);
        row(networks, "Garden").findViewById(R.id.share).performClick();
        // Share opens a popup; the saved picture comes from long-pressing its QR image.
        ImageView code = (ImageView) popup().findViewById(R.id.qr_code_img);
        assertTrue(code.isShown());
        // the task's work runs at once: on a pool thread, Bitmap.compress stalls while the looper idles here
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        code.performLongClick();
        // The picture goes to a folder named after the app in external storage, in a file named
        // after the shared mesh.
        File saved = new File(Environment.getExternalStorageDirectory(), AppTestSupport.string(R.string.app_name) + "/Garden.png");
        assertEquals(AppTestSupport.string(R.string.success_photo) + saved, AppTestSupport.lastToast());
        // Reads the saved PNG back, decodes its QR code and parses the JSON. The code carries the
        // mesh name and its password.
        JSONObject json = JSON.parseObject(decode(BitmapFactory.decodeStream(new FileInputStream(saved))));
        assertEquals("Garden", json.getString("meshNetName"));
        assertEquals("912846", json.getString("meshNetPassword"));

        // the folder cannot be made: a file is in its place
        deleteAll(saved.getParentFile());
        // Deleting the folder and putting an empty file at its path makes creating the folder
        // fail, so the second save reports failure.
        new FileOutputStream(saved.getParentFile()).close();
        code.performLongClick();
        assertEquals(AppTestSupport.string(R.string.save_photo_fail), AppTestSupport.lastToast());
    }

    @Test
    public void importMeshByScanningQrCode() throws Exception {
        Activity networks = openNetworks(false);
        // Builds a code with the same fragment method that sharing uses, for a mesh named Lounge
        // that does not exist yet, so scanning it imports a new mesh.
        Bitmap code = ((ChoseNetworkFragment) ((ThirdContentActivity) networks).getSupportFragmentManager()
                .findFragmentById(R.id.host_content)).getQrCodeImg("Lounge");
        networks.findViewById(R.id.add_new_network).performClick();
        popup().findViewById(R.id.scan_qr_code_add_network).performClick();
        // The scan option starts CaptureActivity for a result. The same intent is used to build
        // the capture screen and later to route its result back.
        Intent scan = shadowOf(networks).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        SurfaceView preview = (SurfaceView) capture.get().findViewById(R.id.preview_view);
        // Robolectric's fake surface holder does not call surfaceCreated by itself. Calling each
        // callback lets the scanner open the camera and start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // CameraManager keeps its Camera in a private field. Reflection reads it so the
        // Robolectric shadow can push a preview frame into it.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.getInstance());
        shadowOf(camera).invokePreviewCallback(frame(camera, code));
        // Decoding runs off the main thread. This polls up to 200 × 50 ms, i.e. 10 s of simulated
        // time, until the capture screen finishes itself.
        for (int i = 0; i < 200 && !capture.get().isFinishing(); i++) {
            AppTestSupport.settle(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
        // Hands the capture result to the list screen, as onActivityResult would receive it.
        shadowOf(networks).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture.get()).getResultIntent());
        AppTestSupport.settle(1500);
        assertTrue(AppContext.meshMap.containsKey("Lounge"));
        assertEquals("Lounge", PrefsStore.getMeshAccount());
        assertNotNull(row(networks, "Lounge"));

        // what the scanner may return
        String[][] results = {{"hello", AppTestSupport.string(R.string.qr_code_isError)},
                {"{\"meshNetName\":\"abcdefghijklm\",\"meshNetPassword\":\"912846\"}", "\u540d\u79f0\u8fc7\u957f"},
                {"{\"meshNetName\":\"Lounge\",\"meshNetPassword\":\"912846\"}", AppTestSupport.string(R.string.network_is_exist)}};
        for (String[] result : results) {
            shadowOf(networks).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("res_text", result[0]));
            assertEquals(result[1], AppTestSupport.lastToast());
        }
        // None of the three results added a mesh: only the default mesh and Lounge remain.
        assertEquals(2, AppContext.meshMap.size());
    }

    @Test
    public void deleteLocalMesh() throws Exception {
        // Garden, created last, is the current mesh.
        Activity networks = openNetworks(false);
        createMesh(networks, "Loft");
        AppTestSupport.settle(1500);
        createMesh(networks, "Attic");
        AppTestSupport.settle(1500);
        createMesh(networks, "Garden");
        AppTestSupport.settle(1500);
        row(networks, "Garden").findViewById(R.id.delete_network).performClick();
        // Deleting the current mesh is refused with a toast.
        assertEquals(AppTestSupport.string(R.string.delete_current_network_reminder), AppTestSupport.lastToast());
        row(networks, AppTestSupport.string(R.string.defalut_home)).findViewById(R.id.delete_network).performClick();
        assertEquals(AppTestSupport.string(R.string.delete_default_network_reminder), AppTestSupport.lastToast());
        // Making the default mesh current lets Garden be deleted too.
        row(networks, AppTestSupport.string(R.string.defalut_home)).findViewById(R.id.chose_current_network).performClick();
        AppTestSupport.settle(1500);
        // a row, then the row below it, which has moved up since it was drawn
        row(networks, "Loft").findViewById(R.id.delete_network).performClick();
        AppTestSupport.settle(1500);
        row(networks, "Attic").findViewById(R.id.delete_network).performClick();
        AppTestSupport.settle(1500);
        row(networks, "Garden").findViewById(R.id.delete_network).performClick();
        AppTestSupport.settle(1500);
        // Deletion removes the mesh from the map, from the mesh table and from the list, while the
        // default row stays.
        assertFalse(AppContext.meshMap.containsKey("Garden"));
        assertNull(AppContext.getMeshDao().queryAllMeshes().get("Garden"));
        assertNull(AppTestSupport.findText(networks.getWindow().getDecorView(), "Garden"));
        assertNull(AppTestSupport.findText(networks.getWindow().getDecorView(), "Loft"));
        assertNull(AppTestSupport.findText(networks.getWindow().getDecorView(), "Attic"));
        assertNotNull(row(networks, AppTestSupport.string(R.string.defalut_home)));
    }

    @Test
    public void cloudAccountCreatesAndDeletesMeshOnTheCloudFirst() throws Exception {
        System.setProperty("meshlamp.cloud.port", "0");
        StandInCloudServer.start();
        try {
            Activity networks = openNetworks(true);
            createMesh(networks, "Garden");
            AppTestSupport.settle(2000);
            Mesh garden = AppContext.meshMap.get("Garden");
            // A mesh created under a cloud account gets a netId from the cloud, and the SDK's mesh
            // list holds just that one mesh.
            assertNotNull(garden.netId);
            assertEquals("Garden", PrefsStore.getMeshAccount());
            assertEquals(1, TuyaBlueMesh.getMeshInstance().getBlueMeshList().size());
            // J21 at once on the new cloud mesh: its cloud handle registers the added lamps
            row(networks, "Garden").findViewById(R.id.add_device).performClick();
            ActivityController<ScanDeviceActivity> scan = Robolectric.buildActivity(ScanDeviceActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            AppTestSupport.settle(3000);
            // The device stored at address 1 has a non-empty netId, so adding lamps registered
            // them with the cloud mesh.
            assertFalse(AppContext.getDeviceTable().queryAllDevices().get(1).netId.isEmpty());
            scan.pause().stop().destroy();

            // import by QR code is for the local account only
            networks.findViewById(R.id.add_new_network).performClick();
            popup().findViewById(R.id.scan_qr_code_add_network).performClick();
            // With a cloud account, the scan option only shows a toast.
            assertEquals(AppTestSupport.string(R.string.cant_share_in_prative), AppTestSupport.lastToast());

            // Garden is current, so the default mesh is chosen first to make Garden deletable.
            row(networks, AppTestSupport.string(R.string.defalut_home)).findViewById(R.id.chose_current_network).performClick();
            AppTestSupport.settle(1500);
            row(networks, "Garden").findViewById(R.id.delete_network).performClick();
            AppTestSupport.settle(2000);
            assertFalse(AppContext.meshMap.containsKey("Garden"));
            // Queries the mesh list again so an empty list shows that the server deleted the mesh,
            // not only the local copy.
            TuyaBlueMesh.getMeshInstance().queryBlueMesh(null);
            AppTestSupport.settle(1000);
            assertEquals(0, TuyaBlueMesh.getMeshInstance().getBlueMeshList().size());
        } finally {
            StandInCloudServer.stop();
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts the app, keeps its home screen, opens settings and then the mesh list. */
    private Activity openNetworks(boolean cloud) throws Exception {
        // The settle lets the home screen finish its first mesh login. A cloud test then logs in
        // through settings and keeps the controller it returns.
        mMain = AppTestSupport.launchHome();
        AppTestSupport.settle(1500);
        if (cloud) {
            AppTestSupport.seedAccount("amy@example.com", "secret12");
            mMain = AppTestSupport.logInFromSettings(mMain, "amy@example.com", "secret12");
        }
        mMain.get().findViewById(R.id.enter_setting).performClick();
        Activity setting = AppTestSupport.nextStarted();
        setting.findViewById(R.id.rl_setting_network).performClick();
        Activity networks = AppTestSupport.nextStarted();
        // The mesh list is hosted in ThirdContentActivity, which also gives access to its
        // fragment.
        assertTrue(networks instanceof ThirdContentActivity);
        AppTestSupport.settle(100);
        return networks;
    }

    /** The row of the mesh list that shows this name. */
    private View row(Activity networks, String name) throws Exception {
        // Settles first so the RecyclerView lays out rows after any change. Only rows currently
        // laid out are searched, and a missing name throws AssertionError, so
        // assertNotNull(row(...)) fails by throwing, not by getting null.
        AppTestSupport.settle(100);
        RecyclerView list = (RecyclerView) networks.findViewById(R.id.network_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.network_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** "+" → "local" in the popup → name in the dialog → OK. */
    private void createMesh(Activity networks, String name) throws Exception {
        // Returns nothing. Callers check the toast or the app state, since an invalid name leaves
        // the dialog's OK without effect beyond a toast.
        networks.findViewById(R.id.add_new_network).performClick();
        popup().findViewById(R.id.local_add_new_network).performClick();
        AppTestSupport.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_network_name)).setText(name);
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        AppTestSupport.settle(100);
    }

    private static View popup() throws Exception {
        // settle(0) runs tasks already posted, so the popup is showing before the latest one is
        // fetched.
        AppTestSupport.settle(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Deletes children before their parent, since a folder must be empty to delete. listFiles
     * returns null for a plain or missing file, which ends the recursion there; delete results are
     * not checked.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Copies ARGB pixels row by row, with stride equal to the width, into a luminance source
        // that ZXing binarizes. MultiFormatReader throws NotFoundException when it finds no code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * A preview frame (luminance plane first) in which the code sits in the middle of what the
     * scanner reads, after it turned the frame by 90 degrees.
     */
    private static byte[] frame(Camera camera, Bitmap code) {
        // Preview size from the shadow camera's parameters, which fixes the buffer size and the
        // rotation math.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        Rect rect = CameraManager.getInstance().getFramingRectInPreview();
        // The code is drawn as a square with the framing rectangle's shorter side, centred on that
        // rectangle.
        int side = Math.min(rect.width(), rect.height());
        int left = rect.centerX() - side / 2;
        int top = rect.centerY() - side / 2;
        // A YUV 4:2:0 buffer is a full luminance plane plus half as many chroma bytes, e.g.
        // 640×480 gives 460800 bytes. Filling it with 0xFF gives the code a white margin.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // the scanner puts frame (x, y) at column height - 1 - y, row x
                int col = height - 1 - y - left;
                int row = x - top;
                if (col >= 0 && col < side && row >= 0 && row < side) {
                    // Scales the square coordinate into the code bitmap and thresholds its lowest
                    // byte at 128, the blue channel in ARGB, to pure black or white. Only the
                    // luminance plane is written.
                    int pixel = code.getPixel(col * code.getWidth() / side, row * code.getHeight() / side);
                    frame[x + y * width] = (byte) ((pixel & 0xFF) < 128 ? 0 : 0xFF);
                }
            }
        }
        return frame;
    }
}

/*
 * Tests the app's cloud mode under Robolectric. setUp starts the cloud server through
 * StandInCloudServer and uses SDK calls to seed an account whose mesh "Home" holds two switched-on
 * lamps, then logs out. It then logs in and picks "Home" through the real screens, so MainActivity
 * lists that mesh with no Bluetooth login. The tests tap lamp and group cells and read the
 * commands the server relayed, counted from mSeeded so that commands from before the app opened
 * are skipped. They also ask the server, through SDK calls, whether group creation, renaming,
 * membership and deletion reached the cloud. Waits are bounded loops of AppTestSupport.settle
 * rather than single fixed delays.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.network.cloud.StandInCloudServer;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceStatusNotifier;
import com.tuya.smart.common.GroupBean;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.braralor.meshlamp.AppTestSupport.await;
import static com.braralor.meshlamp.AppTestSupport.reply;
import static com.braralor.meshlamp.ui.activity.HomeScreenTest.groupCell;
import static com.braralor.meshlamp.ui.activity.HomeScreenTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud mode of the home screen (J11-J13) and of groups (J22): a logged-in account on its cloud mesh,
 * whose lamps are out of BLE reach, so the list comes from the cloud and commands go by its relay.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudModeTest {

    /**
     * Id of the cloud mesh that seedAccount returns. It is used to build SDK mesh instances and to
     * address the simulated status reports.
     */
    private String mMeshId;
    /**
     * Home screen built after login in openCloudHome. The tests look up views in it, and one test
     * cycles its lifecycle.
     */
    private ActivityController<MainActivity> mMain;
    /**
     * Count of relayed commands on the server once seeding is done and before the app opens.
     * awaitCommand adds n to it, so command 1 is the first one the app sends.
     */
    private int mSeeded;

    @Before
    public void setUp() throws Exception {
        // Clears app state left by the previous test before anything is seeded.
        AppTestSupport.reset();
        // Set before the server starts, so that start can see it.
        System.setProperty("meshlamp.cloud.port", "0");
        StandInCloudServer.start();
        // Seeding comes before mSeeded is read, so the seeding publishes are not taken for app
        // commands.
        mMeshId = seedAccount();
        mSeeded = StandInCloudServer.relayedCommands().size();
        // Opened last, once the cloud already holds the mesh and its two lamps.
        openCloudHome();
    }

    @After
    public void tearDown() {
        // Stops the server, so the next test's setUp starts it again from scratch.
        StandInCloudServer.stop();
    }

    @Test
    public void lampListFromTheCloudAndTapsRelayed() throws Exception {
        View home = mMain.get().getWindow().getDecorView();
        // Without a Bluetooth login the lamps can only be listed and driven through the cloud.
        assertFalse(TelinkLightService.Instance().isLogin());
        assertNotNull(AppTestSupport.findText(home, "Desk lamp"));
        assertNotNull(AppTestSupport.findText(home, "Wall lamp"));
        // A name that was not seeded on this cloud mesh must not show.
        assertNull(AppTestSupport.findText(home, "Pendant light-1"));

        // Recorded before the tap: both lamps were seeded with dp 1 true, so this is the icon for
        // an on lamp.
        int onIcon = iconRes("Desk lamp");
        tap(lampIcon("Desk lamp"));
        // Tapping an on lamp sends dp 1 false addressed to node "21" only.
        JSONObject command = awaitCommand(1);
        assertEquals("mesh.dps.publish", command.getString("api"));
        assertEquals("21", command.getString("nodeId"));
        assertEquals(Boolean.FALSE, JSON.parseObject(command.getString("dps")).get("1"));
        // the lamp's report comes back from the cloud (its MQTT dp message): the cell follows
        DeviceStatusNotifier.notifyMeshDpUpdate(mMeshId, "21", null, 0, "{\"1\":false}");
        AppTestSupport.settle(100);
        // The Desk lamp cell changes once the off report arrives, while the untouched Wall lamp
        // keeps the on icon.
        assertNotEquals(onIcon, iconRes("Desk lamp"));
        assertEquals(onIcon, iconRes("Wall lamp"));
        // a report of the brightness alone keeps the lamp on
        DeviceStatusNotifier.notifyMeshDpUpdate(mMeshId, "22", null, 0, "{\"3\":40}");
        AppTestSupport.settle(100);
        assertEquals(onIcon, iconRes("Wall lamp"));

        // the cloud reports the lamp offline (its MQTT status message): a tap only reminds
        DeviceEventSender.meshOnlineStatusUpdate(mMeshId, null, Collections.singletonList("21"));
        AppTestSupport.settle(100);
        tap(lampIcon("Desk lamp"));
        // The offline lamp's tap shows only the reminder toast.
        assertEquals(AppTestSupport.string(R.string.offline_reminder), AppTestSupport.lastToast());
        AppTestSupport.settle(300);
        // After 300 ms the count is still one past mSeeded, so the tap on the offline lamp relayed
        // nothing.
        assertEquals(mSeeded + 1, StandInCloudServer.relayedCommands().size());
    }

    @Test
    public void groupCreatedOnTheCloudFirstAndSwitchedByRelay() throws Exception {
        mMain.get().findViewById(R.id.main_item_add_group).performClick();
        String name = AppTestSupport.string(R.string.single_group) + "1";
        // Polls up to 100 × 50 ms = 5 s until the first group, at address 0x8011, shows up in
        // AppContext.meshGroups.
        for (int i = 0; i < 100 && AppContext.meshGroups.get(0x8011) == null; i++) {
            AppTestSupport.settle(50);
        }
        AppTestSupport.settle(100);
        View home = mMain.get().getWindow().getDecorView();
        View cell = groupCell(home, name);
        // Read back from the stored group table rather than the in-memory map.
        GroupBean group = AppContext.getGroupTable().queryAllGroups().get(0x8011);
        assertEquals(name, group.name);
        // the cloud lists the group with the id the app stored
        List<BlueMeshGroupBean> listed = cloudGroups();
        assertEquals(1, listed.size());
        assertEquals(group.netId, listed.get(0).getId());
        assertEquals(name, listed.get(0).getName());
        // The local id is the group address in decimal: 0x8011 = 32768 + 17 = 32785.
        assertEquals("32785", listed.get(0).getLocalId());

        cell.findViewById(R.id.group_switch_off).performClick();
        JSONObject command = awaitCommand(1);
        assertEquals("mesh.raw.publish", command.getString("api"));
        // Switching a single group goes out as raw bytes, Base64-encoded without line wraps.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x11, (byte) 0xD0, 0, 0, 0}, Base64.decode(command.getString("raw"), Base64.NO_WRAP));

        groupCell(home, AppTestSupport.string(R.string.all_device)).findViewById(R.id.group_switch_on).performClick();
        command = awaitCommand(2);
        assertEquals("mesh.dps.publish", command.getString("api"));
        // The all-devices cell sends dps with no nodeId, so the command is addressed to the whole
        // mesh and not to one lamp.
        assertNull(command.getString("nodeId"));
        assertEquals(Boolean.TRUE, JSON.parseObject(command.getString("dps")).get("1"));

        // two taps before the cloud answers: each group keeps its own address and name
        mMain.get().findViewById(R.id.main_item_add_group).performClick();
        mMain.get().findViewById(R.id.main_item_add_group).performClick();
        // Waits up to 5 s until the cloud lists all three groups: the first one plus the two just
        // added.
        for (int i = 0; i < 100 && cloudGroups().size() < 3; i++) {
            AppTestSupport.settle(50);
        }
        AppTestSupport.settle(100);
        // The next addresses and name suffixes follow the order of the taps: 0x8012 gets "2" and
        // 0x8013 gets "3".
        assertEquals(AppTestSupport.string(R.string.single_group) + "2", AppContext.getGroupTable().queryAllGroups().get(0x8012).name);
        assertEquals(AppTestSupport.string(R.string.single_group) + "3", AppContext.getGroupTable().queryAllGroups().get(0x8013).name);
    }

    @Test
    public void groupRenamedFilledAndDismissedOnTheCloudFirst() throws Exception {
        mMain.get().findViewById(R.id.main_item_add_group).performClick();
        String name = AppTestSupport.string(R.string.single_group) + "1";
        for (int i = 0; i < 100 && AppContext.meshGroups.get(0x8011) == null; i++) {
            AppTestSupport.settle(50);
        }
        AppTestSupport.settle(100);
        View home = mMain.get().getWindow().getDecorView();
        // Expands the cell first; manageCell finds the manage button inside that same cell.
        manageCell(home, name).findViewById(R.id.ll_group_info).performClick();
        AppTestSupport.settle(100);
        manageCell(home, name).findViewById(R.id.group_manage).performClick();
        // The group manager opened by the manage button. nextStarted builds the activity the app
        // started last.
        Activity manager = AppTestSupport.nextStarted();
        manager.findViewById(R.id.llayout_group_name).performClick();
        // The rename dialog that the group-name row just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_change_group_name_input)).setText("Kitchen");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The dialog stays open until the rename comes back, so the loop waits up to 5 s for it to
        // close.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            AppTestSupport.settle(50);
        }
        // Cloud id of the group, needed later to ask the cloud for its members.
        long netId = AppContext.getGroupTable().queryAllGroups().get(0x8011).netId;
        assertEquals("Kitchen", AppContext.getGroupTable().queryAllGroups().get(0x8011).name);
        assertEquals("Kitchen", cloudGroups().get(0).getName());

        // Desk lamp (node 0x21) joins the group and leaves it: the cloud's member list and the row follow
        manager.findViewById(R.id.iv_manager_add_icon).performClick();
        Activity edit = AppTestSupport.nextStarted();
        // Cloud device id of the lamp at mesh address 0x21, compared with the cloud's member ids.
        String devId = AppContext.meshDevices.get(0x21).netId;
        // In the not-added grid, the double tap moves the lamp into the group. The cloud must then
        // list exactly that device id, and the table must hold one member.
        tapTwice(edit, R.id.rl_edit_device_not_added, "Desk lamp");
        assertEquals(Collections.singletonList(devId), cloudMembers(netId));
        assertEquals(1, AppContext.getGroupTable().queryAllGroups().get(0x8011).deviceIds.size());
        // In the current-members grid, the double tap takes the lamp back out. Both lists must
        // then be empty.
        tapTwice(edit, R.id.rl_edit_current_device, "Desk lamp");
        assertEquals(Collections.emptyList(), cloudMembers(netId));
        assertEquals(0, AppContext.getGroupTable().queryAllGroups().get(0x8011).deviceIds.size());

        edit.finish();
        manager.finish();
        // Takes the home screen through stop and restart, so it shows the group list again after
        // the screens above it close.
        mMain.pause().stop().restart().start().resume();
        AppTestSupport.settle(500);
        manageCell(home, "Kitchen").findViewById(R.id.ll_group_info).performClick();
        AppTestSupport.settle(100);
        manageCell(home, "Kitchen").findViewById(R.id.group_delete).performClick();
        // Polls up to 5 s until the deleted group leaves AppContext.meshGroups.
        for (int i = 0; i < 100 && AppContext.meshGroups.get(0x8011) != null; i++) {
            AppTestSupport.settle(50);
        }
        assertTrue(cloudGroups().isEmpty());
        assertNull(AppContext.getGroupTable().queryAllGroups().get(0x8011));
        assertNull(AppTestSupport.findText(home, "Kitchen"));
    }

    // ---------------------------------------------------------------------------------------------

    /** The cloud's groups of the mesh. */
    private List<BlueMeshGroupBean> cloudGroups() throws Exception {
        // Stays null until the callback delivers. onError leaves it null, so after about 10 s of
        // polling the method returns null.
        final AtomicReference<List<BlueMeshGroupBean>> listed = new AtomicReference<>();
        TuyaBlueMesh.newBlueMeshInstance(mMeshId).getRoomAndGroupList(new IGetMeshRoomAndGroupListCallback() {
            @Override
            public void onSuccess(List<BlueMeshRoomBean> rooms, List<BlueMeshGroupBean> groups) {
                listed.set(groups);
            }

            @Override
            public void onError(String code, String error) {
            }
        });
        for (int i = 0; i < 200 && listed.get() == null; i++) {
            AppTestSupport.settle(50);
        }
        return listed.get();
    }

    /** The cloud's member devIds of a group. */
    private static List<String> cloudMembers(long groupId) throws Exception {
        // The following await() yields what the reply callback received: a list of sub-device
        // beans, from which only the devIds are kept.
        TuyaBlueMesh.newMeshGroupInstance(groupId).getGroupDevList(reply(IGroupDevCallback.class));
        List<String> ids = new ArrayList<>();
        for (Object dev : (List<?>) await()) {
            ids.add(((BlueMeshSubDevBean) dev).getDevId());
        }
        return ids;
    }

    /** A group's cell on the home list with its expandable part. */
    private static View manageCell(View root, String name) {
        View cell = AppTestSupport.findText(root, name);
        // findViewById also checks the view itself, so the climb ends at the first ancestor that
        // contains the manage button, starting from the name's TextView.
        while (cell.findViewById(R.id.group_manage) == null) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    /** Taps a lamp of GroupEditDevActivity's grid twice: identify, then move it. */
    private static void tapTwice(Activity edit, int gridId, String name) throws Exception {
        RecyclerView grid = (RecyclerView) edit.findViewById(gridId);
        for (int tap = 0; tap < 2; tap++) {
            // Looked up again on each pass, because the grid may rebind its rows after the first
            // tap.
            View text = AppTestSupport.findText(grid, name);
            assertNotNull(name, text);
            View item = text;
            // Climbs from the name to the clickable row, which has the id llayout_item.
            while (item.getId() != R.id.llayout_item) {
                item = (View) item.getParent();
            }
            item.performClick();
            AppTestSupport.settle(100);
        }
        // After both taps, waits up to 5 s for the name to leave this grid, since it has moved to
        // the other one.
        for (int i = 0; i < 100 && AppTestSupport.findText(grid, name) != null; i++) {
            AppTestSupport.settle(50);
        }
    }


    /** An account whose cloud mesh "Home" has two lamps (nodes 0x21, 0x22) switched on; then logged out. */
    private static String seedAccount() throws Exception {
        // The seeding runs as this account. The app later logs in with the same e-mail and
        // password.
        TuyaUser.getUserInstance().registerAccountWithEmail("86", "cara@example.com", "secret1", reply(IRegisterCallback.class));
        await();
        TuyaBlueMesh.getMeshInstance().createBlueMesh("Home", reply(IBlueMeshCreateCallback.class));
        String meshId = ((BlueMeshBean) await()).getMeshId();
        String[][] lamps = {{"21", "Desk lamp"}, {"22", "Wall lamp"}};
        for (String[] lamp : lamps) {
            // Each lamp is added with the node id "21" or "22" and a uuid built from it. The
            // sub-device's devId returned by the cloud is then used to rename it.
            TuyaBlueMesh.newBlueMeshInstance(meshId).addSubDev("uuid" + lamp[0], lamp[0], "n1TAKU5w", "1.0", reply(IAddSubDevCallback.class));
            String devId = ((BlueMeshSubDevBean) await()).getDevId();
            TuyaBlueMesh.newBlueMeshInstance(meshId).renameMeshSubDev(devId, lamp[1], reply(IResultCallback.class));
            await();
            // Publishes dp 1 true and dp 3 = 80 for the lamp, so both lamps start out switched on.
            TuyaBlueMesh.newBlueMeshInstance(meshId).publishDps(lamp[0], "{\"1\":true,\"3\":80}", reply(IControlCallback.class));
            await();
        }
        // Logs out, so the app has to log in through its own screens.
        TuyaUser.getUserInstance().logout(reply(ILogoutCallback.class));
        await();
        return meshId;
    }

    /** Starts the app, logs in from settings, then makes "Home" current from the mesh list, and comes back home. */
    private void openCloudHome() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(RuntimeEnvironment.getApplication(), LauncherActivity.class.getName());
        Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        // The launcher starts MainActivity itself; awaitIntent picks up that start and the
        // activity is then built from it.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, awaitIntent()).setup();
        AppTestSupport.settle(1000);
        first.get().findViewById(R.id.enter_setting).performClick();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, awaitIntent()).setup();
        // The account row opens the login screen, which nextStarted builds.
        setting.get().findViewById(R.id.rl_setting_account).performClick();
        Activity login = AppTestSupport.nextStarted();
        ((TextView) login.findViewById(R.id.user_account)).setText("cara@example.com");
        ((TextView) login.findViewById(R.id.user_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // login ends on the local "Fulife" mesh (by design)
        mMain = Robolectric.buildActivity(MainActivity.class, awaitIntent()).setup();
        // The settings screen is torn down now that login has produced a new home screen.
        setting.pause().stop().destroy();
        AppTestSupport.settle(1000);
        assertEquals("Fulife", AppContext.getMeshController().getCurrentMesh().name);

        // Switches to the seeded mesh. The pause and resume that follow make the home screen load
        // it, and the 3 s settle lets the cloud list arrive.
        AppTestSupport.chooseMesh(mMain.get(), "Home");
        mMain.pause().resume();
        AppTestSupport.settle(3000);
    }

    private static Intent awaitIntent() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Intent next = null;
        // Runs at least 100 rounds of 50 ms settles, and keeps going until 15 s of wall-clock time
        // have passed. It stops early only when an intent without an action turns up.
        for (int i = 0; next == null && (i < 100 || System.currentTimeMillis() < end); i++) {
            AppTestSupport.settle(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getAction() != null) {
                next = null; // the request to switch Bluetooth on
            }
        }
        // Fails the test when no activity start was seen in the whole wait.
        assertNotNull(next);
        return next;
    }

    /** The n-th command the cloud relayed for the app (from 1), waited for. */
    private JSONObject awaitCommand(int n) throws Exception {
        // Polls up to 200 × 50 ms = 10 s for mSeeded + n commands. With mSeeded 2 and n 2, it
        // waits for 4 commands and returns the one at index 3.
        for (int i = 0; i < 200 && StandInCloudServer.relayedCommands().size() < mSeeded + n; i++) {
            AppTestSupport.settle(50);
        }
        List<String> commands = StandInCloudServer.relayedCommands();
        // Asserts the exact count, so an extra command also fails, and prints the whole list on
        // failure.
        assertEquals(commands.toString(), mSeeded + n, commands.size());
        return JSON.parseObject(commands.get(mSeeded + n - 1));
    }

    private View lampIcon(String name) {
        View text = AppTestSupport.findText(mMain.get().getWindow().getDecorView(), name);
        assertNotNull(name, text);
        // The icon is a sibling of the name, inside the name's parent view.
        return ((View) text.getParent()).findViewById(R.id.iv_device_icon);
    }

    private int iconRes(String name) {
        // Resource id the icon's drawable came from, so on and off states are compared as ids.
        return shadowOf(((ImageView) lampIcon(name)).getDrawable()).getCreatedFromResId();
    }
}

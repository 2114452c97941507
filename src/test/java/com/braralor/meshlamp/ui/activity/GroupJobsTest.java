/*
 * Drives the home screen, the group manager and the device-edit screen under Robolectric against a
 * simulated lamp mesh. Each user step is checked three ways: what the screen shows, what the
 * simulated lamps' group lists hold, and what the group's stored database row holds. Every test
 * starts from setUp, which resets state and waits for MainActivity. The helpers then click through
 * screens, and each click is followed by a settle so the work it queued runs before the next
 * assertion. The first new group lands at address G1 and the next one at G1 + 1, and row and the
 * lamp group lists are keyed by these addresses.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.GroupBean;
import com.tuya.smart.common.IconStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Groups (jobs J22-J26): create from the home list, rename and icon, remote keys, members, delete. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Address of the first group created from the home list; createGroupFromListHeader finds the
     * second group's row at G1 + 1.
     */
    private static final int G1 = 0x8011;

    /**
     * The home screen found in setUp; root, cell, addGroupButton and backToMain all work on it.
     */
    private Activity mMain;
    /**
     * Display name of the first new group: the localized single-group label with the digit 1
     * appended by string concatenation.
     */
    private String mGroup1;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        mMain = AppTestSupport.startApp();
        // on a loaded machine the launcher's 1 s route may come after startApp stops looking
        for (int i = 0; i < 100 && !(mMain instanceof MainActivity); i++) {
            // Each pass waits 50 ms, so the loop gives up after about 5 s. A null from nextStarted
            // keeps the activity already held.
            Thread.sleep(50);
            Activity next = AppTestSupport.nextStarted();
            mMain = next != null ? next : mMain;
        }
        // The loop can stop the moment MainActivity appears, so give its start-up work a second
        // before asserting.
        AppTestSupport.settle(1000);
        // Fails here if the loop ran out without MainActivity being started.
        assertTrue(mMain instanceof MainActivity);
        mGroup1 = AppTestSupport.string(R.string.single_group) + 1;
    }

    @Test
    public void createGroupFromListHeader() throws Exception {
        // One click must create the group, show its cell, and write a row whose first column is
        // the name.
        click(addGroupButton());
        assertNotNull(AppTestSupport.findText(root(), mGroup1));
        assertEquals(mGroup1, row(G1)[0]);
        click(addGroupButton());
        String group2 = AppTestSupport.string(R.string.single_group) + 2;
        assertNotNull(AppTestSupport.findText(root(), group2));
        assertEquals(group2, row(G1 + 1)[0]);
        // After two clicks the counter shows the group count with the dash prefix the screen
        // draws.
        assertEquals("— 2", ((TextView) root().findViewById(R.id.tv_current_num)).getText().toString());
        // no lamp command: membership is J25
        assertTrue(SimulatedMesh.get().getLamp(1).groups.isEmpty());
    }

    @Test
    public void allGroupAddressesUsedShowsMessage() throws Exception {
        // Seed every address from 0x8011 to 0x80D8 inclusive (0xC7 + 1 = 200 groups) straight into
        // the in-memory map, so no free address is left.
        for (int a = 0x8011; a <= 0x80D8; a++) {
            GroupBean group = new GroupBean();
            group.meshAddress = a;
            AppContext.meshGroups.put(a, group);
        }
        // With no free address the click only toasts. The map still holds exactly the 200 seeded
        // groups, so nothing was added.
        click(addGroupButton());
        assertEquals("sorry, your groups number too much!!!", AppTestSupport.lastToast());
        assertEquals(200, AppContext.meshGroups.size());
    }

    @Test
    public void renameGroupAndChooseIcon() throws Exception {
        click(addGroupButton());
        Activity manager = openManager(mGroup1);
        // Paired by index with the reminders below: a name the all-device check refuses, an empty
        // name, 17 letters, a lamp's name, and the group's own current name.
        String[] refused = {"\u6240\u6709\u706f 1", "", "abcdefghijklmnopq", "Pendant light-1", mGroup1};
        int[] reminders = {R.string.all_device_name_reminder, R.string.name_can_not_null, R.string.name_too_long,
                R.string.name_exist, R.string.name_exist};
        for (int i = 0; i < refused.length; i++) {
            // A refused name leaves the dialog open, so the test dismisses it before the next try
            // opens a fresh one.
            Dialog dialog = renameDialog(manager, refused[i]);
            assertEquals(AppTestSupport.string(reminders[i]), AppTestSupport.lastToast());
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        // An accepted name closes the dialog and reaches both the manager's title and the stored
        // row.
        Dialog dialog = renameDialog(manager, "Kitchen");
        assertFalse(dialog.isShowing());
        assertEquals("Kitchen", text(manager, R.id.tv_manager_group_name));
        assertEquals("Kitchen", row(G1)[0]);

        click(manager.findViewById(R.id.llayout_icon_choose));
        Dialog icons = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) icons.findViewById(R.id.rl_choose_group_item);
        // Eight icons are offered. Position 2 is tapped and confirmed, and the row's icon column
        // then holds the text 2.
        assertEquals(8, grid.getAdapter().getItemCount());
        click(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_group_icon_item));
        click(icons.findViewById(R.id.btn_confirm));
        assertEquals("2", row(G1)[2]);
        // Icon 2 is loaded from the file 2.png, and the manager's bitmap must match it pixel for
        // pixel through Bitmap.sameAs.
        Bitmap expected = IconStorage.loadGroupIcon(manager, "2.png");
        assertTrue(bitmap((ImageView) manager.findViewById(R.id.iv_manager_group_icon)).sameAs(expected));

        // After backToMain replays the home screen's return, its cell must show the new name and
        // the same icon bitmap.
        backToMain(manager);
        View cell = cell("Kitchen");
        assertTrue(bitmap((ImageView) cell.findViewById(R.id.iv_group_icon)).sameAs(expected));
    }

    @Test
    public void bindGroupToRemoteKeys() throws Exception {
        // Lamps 1 and 2 join group 1. Lamp 3 stays out and must receive no key group.
        Activity manager = groupWithLamps(1, 2);
        assertEquals(AppTestSupport.string(R.string.not_bind), text(manager, R.id.tv_manager_bind_num));
        click(manager.findViewById(R.id.llayout_bind_key));
        Dialog keys = ShadowDialog.getLatestDialog();
        // Tapping key 1 then key 3 appends groups 0x8001 and 0x8003 after G1 on each member, and
        // the label joins the keys with a space.
        click(keys.findViewById(R.id.iv_key1));
        click(keys.findViewById(R.id.iv_key3));
        assertEquals("k1 k3", text(manager, R.id.tv_manager_bind_num));
        assertEquals(Arrays.asList(G1, 0x8001, 0x8003), SimulatedMesh.get().getLamp(1).groups);
        assertEquals(Arrays.asList(G1, 0x8001, 0x8003), SimulatedMesh.get().getLamp(2).groups);
        assertTrue(SimulatedMesh.get().getLamp(3).groups.isEmpty());
        // The keys column stores the key group addresses in decimal: 0x8001 is 32769 and 0x8003 is
        // 32771.
        assertEquals("[{\"id\":32769},{\"id\":32771}]", row(G1)[3]);

        // A second tap on a bound key unbinds it. The key dialog is still open, so its views are
        // reused.
        click(keys.findViewById(R.id.iv_key1));
        assertEquals("k3", text(manager, R.id.tv_manager_bind_num));
        assertEquals(Arrays.asList(G1, 0x8003), SimulatedMesh.get().getLamp(2).groups);
        click(keys.findViewById(R.id.iv_key3));
        assertEquals(AppTestSupport.string(R.string.not_bind), text(manager, R.id.tv_manager_bind_num));
        // With no key left the stored column is the empty string, and lamp 1 holds only G1.
        assertEquals("", row(G1)[3]);
        assertEquals(Arrays.asList(G1), SimulatedMesh.get().getLamp(1).groups);
    }

    @Test
    public void addAndRemoveLampsOfGroup() throws Exception {
        // The devices column lists the member node addresses in the order they were added.
        Activity manager = groupWithLamps(1, 3);
        assertEquals("[{\"id\":1},{\"id\":3}]", row(G1)[1]);
        RecyclerView members = (RecyclerView) manager.findViewById(R.id.rl_manager_current_device);
        assertEquals(2, members.getAdapter().getItemCount());

        // Key 2 is bound before editing, so the lamp added later can be checked for that key
        // group.
        click(manager.findViewById(R.id.llayout_bind_key));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_key2));
        ShadowDialog.getLatestDialog().dismiss();
        Activity edit = openEdit(manager);
        // Removing lamp 1 drops G1 from its group list and its id from the row, and its cell
        // reappears in the not-added grid.
        tapTwice(edit, R.id.rl_edit_current_device, "Pendant light-1");
        assertFalse(SimulatedMesh.get().getLamp(1).groups.contains(G1));
        assertEquals("[{\"id\":3}]", row(G1)[1]);
        assertNotNull(itemIn(edit, R.id.rl_edit_device_not_added, "Pendant light-1"));
        // The same select-then-confirm pattern as tapTwice, without the mark check: the first
        // click selects lamp 6 and the direct performClick adds it.
        click(itemIn(edit, R.id.rl_edit_device_not_added, "Track light-6"));
        assertTrue(itemIn(edit, R.id.rl_edit_device_not_added, "Track light-6").performClick());
        // the new member takes the bound key 2 with the re-sent keys, which wait on no main-thread turn
        for (int i = 0; i < 250 && !SimulatedMesh.get().getLamp(6).groups.contains(0x8002); i++) {
            // Passes of 20 ms, up to 250 of them, about 5 s in all.
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(G1, 0x8002), SimulatedMesh.get().getLamp(6).groups);
        // The poll above waits only on the simulator, so settle before the row is read.
        AppTestSupport.settle(100);
        assertEquals("[{\"id\":3},{\"id\":6}]", row(G1)[1]);
        // Done closes the edit screen and leaves two members, 3 and 6, in the in-memory group.
        click(edit.findViewById(R.id.tv_done));
        assertTrue(edit.isFinishing());
        assertEquals(2, AppContext.meshGroups.get(G1).deviceIds.size());

        // a member deleted from its info page leaves the device map but not the group; the manager still draws
        AppContext.meshDevices.remove(3);
        // Lamp 3 is gone from the device map but still in the group. Redrawing the member list
        // must not fail, and lamp 6 must still be listed.
        members.getAdapter().notifyDataSetChanged();
        AppTestSupport.settle(100);
        assertNotNull(AppTestSupport.findText(members, "Track light-6"));
    }

    @Test
    public void deleteGroupUnbindsKeysAndLamps() throws Exception {
        // Lamps 2 and 4 join group 1 and key 4 is bound, so the delete has both G1 and 0x8004 to
        // take off lamp 4.
        Activity manager = groupWithLamps(2, 4);
        click(manager.findViewById(R.id.llayout_bind_key));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_key4));
        ShadowDialog.getLatestDialog().dismiss();
        backToMain(manager);
        assertEquals(Arrays.asList(G1, 0x8004), SimulatedMesh.get().getLamp(4).groups);

        View cell = cell(mGroup1);
        // Opening the info row comes before the delete button is clicked, and the cell is looked
        // up afresh after that click.
        click(cell.findViewById(R.id.ll_group_info));
        click(cell(mGroup1).findViewById(R.id.group_delete));
        // The delete must empty both lamps' group lists and remove the cell, the stored row and
        // the map entry.
        AppTestSupport.settle(500);
        assertEquals(Arrays.asList(), SimulatedMesh.get().getLamp(2).groups);
        assertEquals(Arrays.asList(), SimulatedMesh.get().getLamp(4).groups);
        assertNull(AppTestSupport.findText(root(), mGroup1));
        assertNull(row(G1));
        assertNull(AppContext.meshGroups.get(G1));
    }

    /** Creates group 1 from the home list and adds the given lamps in GroupEditDevActivity; returns the manager. */
    private Activity groupWithLamps(int... lamps) throws Exception {
        click(addGroupButton());
        Activity manager = openManager(mGroup1);
        Activity edit = openEdit(manager);
        for (int lamp : lamps) {
            SimulatedLamp sim = SimulatedMesh.get().getLamp(lamp);
            // Each add must make the lamp identify exactly once more and put G1 in its group list.
            int identified = sim.identifyCount;
            String name = AppContext.meshDevices.get(lamp).name;
            tapTwice(edit, R.id.rl_edit_device_not_added, name);
            assertEquals(identified + 1, sim.identifyCount);
            assertTrue(sim.groups.contains(G1));
        }
        // Finishing the edit screen leaves the manager, which the caller goes on to check.
        edit.finish();
        AppTestSupport.settle(100);
        return manager;
    }

    private void tapTwice(Activity edit, int gridId, String name) throws Exception {
        // The first tap must show the cell's llayout_mark. The second tap, on the cell looked up
        // again, applies the change.
        click(itemIn(edit, gridId, name));
        View item = itemIn(edit, gridId, name);
        assertEquals(View.VISIBLE, item.findViewById(R.id.llayout_mark).getVisibility());
        click(item);
    }

    /** The shown cell of a lamp in one of GroupEditDevActivity's grids, scrolled to; null when absent. */
    private static View itemIn(Activity edit, int gridId, String name) throws InterruptedException {
        RecyclerView grid = (RecyclerView) edit.findViewById(gridId);
        for (int p = 0; p < grid.getAdapter().getItemCount(); p++) {
            // Scroll to each position and settle, so the RecyclerView binds that cell into the
            // view tree before the text search.
            grid.scrollToPosition(p);
            AppTestSupport.settle(0);
            View text = AppTestSupport.findText(grid, name);
            if (text != null) {
                // Climb from the matched text to the enclosing cell that holds llayout_item.
                return itemOf(text, R.id.llayout_item);
            }
        }
        return null;
    }

    private Activity openManager(String groupName) throws Exception {
        // The cell is looked up afresh for each click. Opening the info row comes first, and the
        // manage button then starts GroupManagerActivity.
        click(cell(groupName).findViewById(R.id.ll_group_info));
        click(cell(groupName).findViewById(R.id.group_manage));
        Activity manager = AppTestSupport.nextStarted();
        assertTrue(manager instanceof GroupManagerActivity);
        return manager;
    }

    private Activity openEdit(Activity manager) throws Exception {
        click(manager.findViewById(R.id.iv_manager_add_icon));
        Activity edit = AppTestSupport.nextStarted();
        assertTrue(edit instanceof GroupEditDevActivity);
        return edit;
    }

    /**
     * Returns the dialog so callers can check whether confirming closed it.
     */
    private Dialog renameDialog(Activity manager, String name) throws Exception {
        click(manager.findViewById(R.id.llayout_group_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_change_group_name_input)).setText(name);
        click(dialog.findViewById(R.id.btn_confirm));
        return dialog;
    }

    /** Closes a screen opened from the home screen, which comes back to the front. */
    private void backToMain(Activity screen) throws InterruptedException {
        screen.finish();
        // The home screen is stepped by hand through pause, stop, restart, start and resume, in
        // the platform's order, so its return-to-front work runs before the settle.
        Instrumentation ins = ShadowInstrumentation.getInstrumentation();
        ins.callActivityOnPause(mMain);
        ins.callActivityOnStop(mMain);
        ins.callActivityOnRestart(mMain);
        ins.callActivityOnStart(mMain);
        ins.callActivityOnResume(mMain);
        AppTestSupport.settle(200);
    }

    private View root() {
        return mMain.getWindow().getDecorView();
    }

    private View addGroupButton() {
        return root().findViewById(R.id.main_item_add_group);
    }

    /** The home list's cell of a group. */
    private View cell(String name) {
        return itemOf(AppTestSupport.findText(root(), name), R.id.group_manage);
    }

    /**
     * Walks up the parents until one contains the id. The starting view must lie under such a
     * view.
     */
    private static View itemOf(View child, int id) {
        View view = child;
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Asserts that a click listener ran, then gives queued main-thread work 100 ms.
     */
    private static void click(View view) throws InterruptedException {
        assertTrue(view.performClick());
        AppTestSupport.settle(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The image view must hold a BitmapDrawable, or the cast fails.
     */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The stored row of a group: name, devices, icon, bound keys, cloud id; null when absent. */
    private static String[] row(int address) {
        // Opens the app's database file on a separate connection and reads the current mesh's
        // group table by group id.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("MeshLamp.db").getPath(), null, 0);
        Cursor c = db.rawQuery(
                "SELECT GName, GDevice, GroupIcon, GAlarmScene, GNetId FROM "
                        + AppContext.getMeshController().getCurrentMesh().groupTable + " WHERE GId=?",
                new String[]{String.valueOf(address)});
        try {
            // Only the first matching row is read, and the finally block closes the cursor and the
            // database on both paths.
            return c.moveToNext() ? new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4)} : null;
        } finally {
            c.close();
            db.close();
        }
    }
}

/*
 * Runs a lamp of a simulated mesh through the app's light service and DeviceCommander, and reads
 * back only what the app published as events. setUp clears static state, initialises the
 * application and records every event of six types in mEvents. Each test then acts, lets time pass
 * with settle, and asserts on the newest recorded event of a type through last(). The helpers turn
 * those events into statuses, per-lamp online states and notification replies.
 */
package com.braralor.meshlamp.service;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.ConnectParams;
import com.tuya.smart.common.ConnectParamsFactory;
import com.tuya.smart.common.CryptoUtils;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.common.DatabaseManager;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.MeshStatusBean;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.DeviceTypeUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A lamp of the default mesh through the app's light service, DeviceCommander and the event glue. */
@RunWith(RobolectricTestRunner.class)
public class TelinkLightServiceTest {

    /**
     * Events in order of arrival. JUnit builds a new test instance for each method, so each test
     * starts with this list empty.
     */
    private final List<Event<String>> mEvents = new ArrayList<>();
    private LitecrystalApplication mApp;

    @Before
    public void setUp() throws Exception {
        // The reset runs before doInit, so the app initialises from cleared singletons and an
        // empty simulated mesh, not from what an earlier test left.
        AppTestSupport.reset();
        mApp = (LitecrystalApplication) RuntimeEnvironment.getApplication();
        mApp.doInit();
        EventListener<String> listener = new EventListener<String>() {
            @Override
            public void performed(Event<String> event) {
                mEvents.add(event);
            }
        };
        // The one listener is registered for these types only; asking last() for any other type
        // always throws.
        for (String type : new String[]{DeviceEvent.STATUS_CHANGED, NotificationEvent.ONLINE_STATUS, NotificationEvent.GET_GROUP,
                NotificationEvent.GET_FIRMWARE, NotificationEvent.GET_DEVICE_TYPE, NotificationEvent.GET_COLOR}) {
            mApp.addEventListener(type, listener);
        }
        AppTestSupport.settle(100);
    }

    @Test
    public void lampOfTheDefaultMeshLogsInAndFollowsCommands() throws Exception {
        assertTrue(autoConnect("Fulife", "2846"));
        assertEquals(3, lastStatus());
        assertEquals(ConnectionStatus.ON, onlineStatus(1).connectionStatus);
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);

        // Only address 1 is switched off. Lamp 2 staying on shows that the command reached that
        // single lamp, and ONLINE_STATUS reports lamp 1 as OFF.
        DeviceCommander.setPower(1, false);
        AppTestSupport.settle(200);
        assertFalse(lamp.on);
        assertEquals(ConnectionStatus.OFF, onlineStatus(1).connectionStatus);
        assertTrue(SimulatedMesh.get().getLamp(2).on);
        DeviceCommander.setPower(0xFFFF, true);
        DeviceCommander.setBrightness(1, 40);
        // Hue 120 at saturation 1 and value 1 is pure green, so the lamp's RGB becomes 0, 255, 0.
        DeviceCommander.sendColorNoFlag(1, (byte) 0xE2, new BitmapUtils.HsvColor(120, 1, 1));
        AppTestSupport.settle(200);
        assertTrue(lamp.on);
        assertEquals(40, lamp.brightness);
        assertEquals(40, onlineStatus(1).brightness);
        assertEquals(Arrays.asList(0, 255, 0), Arrays.asList(lamp.red, lamp.green, lamp.blue));
        DeviceCommander.sendCtrlDa(1);
        AppTestSupport.settle(200);
        // The byte is masked with 0xFF because 255 stored in a signed byte reads as -1.
        assertEquals(255, reply(NotificationEvent.GET_COLOR).params[1] & 0xFF);

        // Lamps 1 and 2 join group 0x8003 and lamp 3 does not, so switching the group off leaves
        // lamp 3 on.
        DeviceCommander.addToGroup(1, 0x8003);
        DeviceCommander.addToGroup(2, 0x8003);
        DeviceCommander.setPower(0x8003, false);
        DeviceCommander.sendCtrlDd(1);
        AppTestSupport.settle(200);
        assertFalse(lamp.on);
        assertFalse(SimulatedMesh.get().getLamp(2).on);
        assertTrue(SimulatedMesh.get().getLamp(3).on);
        assertEquals(3, reply(NotificationEvent.GET_GROUP).params[0]);
        // Once lamp 1 has left the group, switching the group on reaches only lamp 2, and lamp 1
        // stays off.
        DeviceCommander.removeFromGroup(1, 0x8003);
        DeviceCommander.setPower(0x8003, true);
        AppTestSupport.settle(200);
        assertFalse(lamp.on);
        assertTrue(SimulatedMesh.get().getLamp(2).on);

        DeviceCommander.sendCtrlC7(5);
        AppTestSupport.settle(200);
        // The firmware reply names its sender as src; bytes 1 to 4 of its params hold the version
        // as ASCII text.
        NotificationEvent firmware = (NotificationEvent) last(NotificationEvent.GET_FIRMWARE);
        assertEquals(5, firmware.getNotificationInfo().src);
        assertEquals("1.36", new String(firmware.getNotificationInfo().params, 1, 4, "US-ASCII"));

        // The type answer goes into the stored lamp, which keeps a chosen name.
        DatabaseManager.init(AppContext.createDatabaseHelper(mApp));
        // The database, the Fulife device table and a stored lamp at address 3 are all set up and
        // reloaded before the EA query, so the lamp exists in the controller when its reply
        // arrives.
        MeshTableManager.getInstance().insertFulifeMesh();
        AppContext.getDeviceTable().setTableName(MeshTableManager.getInstance().deviceTableName("Fulife"));
        AppContext.getDeviceTable().insertDevice("Reading", "3", "", "", 0, 0, 0, 0, 0, "type", "", 0, "", "", "", "", "");
        AppContext.getMeshController().reloadDevices();
        DeviceCommander.sendCtrlEa(3);
        AppTestSupport.settle(200);
        DeviceBean typed = DeviceTypeUpdater.update(reply(NotificationEvent.GET_DEVICE_TYPE));
        assertEquals("Reading", typed.name);
        // A second reload is needed because meshDevices still holds the copy loaded before
        // update() stored the new type.
        AppContext.getMeshController().reloadDevices();
        assertEquals(0xA303, AppContext.meshDevices.get(3).type);
    }

    @Test
    public void lampTakesAnOtaImage() throws Exception {
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(2);
        TelinkLightService.Instance().connect(lamp.mac, 10);
        // The mesh name and password are each padded to 16 before login, the form that login takes
        // here.
        TelinkLightService.Instance().login(CryptoUtils.padToLength("Fulife", 16), CryptoUtils.padToLength("2846", 16));
        AppTestSupport.settle(100);
        assertTrue(TelinkLightService.Instance().isLogin());

        InputStream in = mApp.getResources().openRawResource(R.raw.light_8266_135);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The image is read in 4 KB chunks; the loop ends as soon as read returns a count below 1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            image.write(buffer, 0, n);
        }
        in.close();
        TelinkLightService.Instance().startOta(image.toByteArray());
        // This polls at most 600 times 100 ms, about 60 s, and stops early on status 50 or 51.
        // Only 50 passes, and it must come with 100 % progress and firmware 1.36 on the lamp.
        for (int i = 0; i < 600 && lastStatus() != 50 && lastStatus() != 51; i++) {
            AppTestSupport.settle(100);
        }
        assertEquals(50, lastStatus());
        assertEquals(100, ((OtaDeviceInfo) ((DeviceEvent) last(DeviceEvent.STATUS_CHANGED)).getArgs()).progress);
        assertEquals("1.36", lamp.firmware);
    }

    @Test
    public void wrongMeshPasswordDoesNotLogIn() throws Exception {
        // A refused login must also leave later commands without effect, so lamp 1 stays on. An
        // unknown mesh name fails even with the right password.
        assertFalse(autoConnect("Fulife", "1234"));
        assertEquals(4, lastStatus());
        DeviceCommander.setPower(1, false);
        AppTestSupport.settle(200);
        assertTrue(SimulatedMesh.get().getLamp(1).on);
        assertFalse(autoConnect("Nowhere", "2846"));
    }

    /**
     * Allows one attempt and no automatic retry, so a wrong name or password has failed within the
     * 200 ms settle. The result is isLogin() read after that wait.
     */
    private boolean autoConnect(String name, String password) throws Exception {
        ConnectParams params = ConnectParamsFactory.create();
        params.setMeshName(name);
        params.setMeshPassword(password);
        params.setMaxRetry(1);
        params.setAutoRetry(false);
        TelinkLightService.Instance().autoConnect(params);
        AppTestSupport.settle(200);
        return TelinkLightService.Instance().isLogin();
    }

    /**
     * Reads the newest STATUS_CHANGED event; when no such event has arrived, last() fails the
     * test.
     */
    private int lastStatus() {
        DeviceInfo info = ((DeviceEvent) last(DeviceEvent.STATUS_CHANGED)).getArgs();
        return info.status;
    }

    /**
     * Looks up the address in the newest ONLINE_STATUS list; a lamp missing from that list fails
     * the test instead of giving null.
     */
    private MeshStatusBean.MeshStatus onlineStatus(int address) {
        for (MeshStatusBean.MeshStatus status : ((NotificationEvent) last(NotificationEvent.ONLINE_STATUS)).getNotificationList()) {
            if (status.meshAddress == address) {
                return status;
            }
        }
        throw new AssertionError("no status of " + address);
    }

    private com.telink.bluetooth.light.NotificationInfo reply(String type) {
        return ((NotificationEvent) last(type)).getNotificationInfo();
    }

    /**
     * Searches from the end, so after two GET_COLOR replies the later one is returned; when no
     * event of the type exists, the test fails.
     */
    private Event<String> last(String type) {
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (mEvents.get(i).getType().equals(type)) {
                return mEvents.get(i);
            }
        }
        throw new AssertionError("no event " + type);
    }
}

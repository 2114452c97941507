/*
 * Runs the gateway page, page 4 of ThirdContentActivity hosting MeshNetWorkDeviceFragment, under
 * Robolectric with a SimulatedMesh lamp and StandInCloudServer. setUp resets the app, starts the
 * server and makes the shadowed WifiManager report the SSID "HomeWifi". openGateway logs an
 * account in, creates the mesh "Home" holding a gateway lamp of a chosen firmware at mesh address
 * 10, and keeps that lamp in mGateway and the home screen in mMain for the tests. The tests cover
 * handing Wi-Fi data over BLE to newer firmware and by EZ over UDP to older firmware, a timed-out
 * attempt offering retry, and removing a cloud-registered gateway.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.android.network.cloud.StandInCloudServer;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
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
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeshNetWorkDeviceFragmentTest {

    /**
     * Both are set by openGateway; tests read what the simulated lamp received (configData,
     * lastOpcode) and whether the home screen stayed open.
     */
    private SimulatedLamp mGateway;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        System.setProperty("meshlamp.cloud.port", "0");
        StandInCloudServer.start();
        // The SSID the page shows comes from this shadowed connection info, not from a real radio.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeWifi");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        StandInCloudServer.stop();
    }

    @Test
    public void gatewayWithNewFirmwareGetsWifiOverBle() throws Exception {
        // Firmware "0.80" is the version used for the BLE hand-over;
        // gatewayWithOldFirmwareGetsWifiByEz uses "0.50" for the EZ way.
        ThirdContentActivity page = openGateway("0.80");
        MeshNetWorkDeviceFragment fragment = fragment(page);
        assertEquals("HomeWifi", ((TextView) page.findViewById(R.id.current_network_ssid)).getText().toString());
        ((EditText) page.findViewById(R.id.current_network_password)).setText("wifipass");
        Button start = (Button) page.findViewById(R.id.begin_config);
        start.performClick();
        AppTestSupport.settle(1000);
        assertEquals(AppTestSupport.string(R.string.configing), start.getText().toString());
        // A second tap while configuring must only repeat the configuring toast, not start another
        // attempt.
        start.performClick();
        assertEquals(AppTestSupport.string(R.string.configing), AppTestSupport.lastToast());

        // the lamp got SSID, password and token over the mesh, a segment a second; its Wi-Fi part reports in with the token
        for (int i = 0; i < 100 && mGateway.configData == null; i++) {
            Thread.sleep(100);
        }
        // In the lamp's packet, field type 1 holds the SSID, 2 the password and 3 the token that
        // the cloud activation is then called with.
        assertEquals("HomeWifi", field(mGateway.configData, 1));
        assertEquals("wifipass", field(mGateway.configData, 2));
        // Activating with the token reported by the lamp lets the page see gateway "gw0001" come
        // online and show success.
        assertTrue(StandInCloudServer.activateGateway(field(mGateway.configData, 3), "gw0001", "Gateway"));
        AppTestSupport.settle(5000);
        assertEquals(AppTestSupport.string(R.string.success), start.getText().toString());
        assertTrue(fragment.isSuccess);
        String mesh = AppContext.getMeshController().getCurrentMesh().name;
        // The stored mesh records gateway "gw0001" with mesh id 10, the address the simulated lamp
        // was given.
        assertEquals(10, AppContext.getMeshDao().queryAllMeshes().get(mesh).gatewayData.get("gw0001").gatewayMeshId);
    }

    @Test
    public void gatewayWithOldFirmwareGetsWifiByEz() throws Exception {
        // The socket is bound on loopback port 6669 before the page opens, so the app's first
        // datagram to that port is caught. receive() waits at most 10 s, and the payload is parsed
        // as JSON carrying the SSID and a token.
        DatagramSocket udp = new DatagramSocket(6669, InetAddress.getLoopbackAddress());
        try {
            ThirdContentActivity page = openGateway("0.50");
            Button start = (Button) page.findViewById(R.id.begin_config);
            start.performClick();
            AppTestSupport.settle(1000);
            byte[] buffer = new byte[512];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            udp.setSoTimeout(10000);
            udp.receive(packet);
            com.alibaba.fastjson.JSONObject frame = com.alibaba.fastjson.JSON.parseObject(new String(buffer, 0, packet.getLength()));
            assertEquals("HomeWifi", frame.getString("ssid"));
            assertNotNull(frame.getString("token"));
        } finally {
            // Closing in finally frees port 6669 even when an assertion fails.
            udp.close();
        }
    }

    /** A tap before the lamp's firmware answer takes the EZ way; an attempt that runs out offers retry. */
    @Test
    public void configAttemptThatRunsOutOffersRetry() throws Exception {
        // The page opened by openGateway is left aside; a second page is built and tapped at once,
        // before the lamp's firmware answer arrives.
        openGateway("0.80");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdContentActivity.class);
        intent.putExtra("page_type", 4);
        intent.putExtra("mCurrMeshAddress", 10);
        ThirdContentActivity page = Robolectric.buildActivity(ThirdContentActivity.class, intent).setup().get();
        Button start = (Button) page.findViewById(R.id.begin_config);
        start.performClick();
        // the looper's clock stands still, so the cloud's token comes before the lamp's answer
        for (int i = 0; i < 100 && !start.getText().toString().equals(AppTestSupport.string(R.string.configing)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppTestSupport.settle(500);
        // skip to the end of the 100 s attempt
        Field tick = MeshNetWorkDeviceFragment.class.getDeclaredField("mCurrPosition");
        tick.setAccessible(true);
        tick.setInt(fragment(page), 98);
        AppTestSupport.settle(3500);
        assertEquals(AppTestSupport.string(R.string.retry), start.getText().toString());
        assertTrue(start.isClickable());
    }

    @Test
    public void cloudGatewayRemovedFromItsPage() throws Exception {
        openGateway("0.80");
        // a gateway page left before: the current mesh keeps its cloud handle for the next page
        gatewayPage().pause().stop().destroy();
        ThirdContentActivity page = gatewayPage().get();
        // the gateway as the scan screen adds it: listed and stored, first without its cloud id
        DeviceBean gateway = new DeviceBean();
        gateway.meshAddress = 10;
        gateway.name = "Gateway lamp";
        // 0xC100 equals 49408, the type string written to the device table below.
        gateway.type = 0xC100;
        AppContext.meshDevices.put(10, gateway);
        AppContext.getDeviceTable().insertDevice(gateway.name, "10", "", "", 0, 0, 0, 0, 0, "49408", "", 100, "0.0", "", "", "", "");
        // With no cloud id set yet, deleting only shows the unknown toast and leaves the device
        // row in place.
        page.findViewById(R.id.tv_del_dev).performClick();
        assertEquals(AppTestSupport.string(R.string.unknow), AppTestSupport.lastToast());
        assertTrue(AppContext.getDeviceTable().hasDeviceByName(gateway.name));

        final String meshId = AppContext.getMeshController().getCurrentMesh().netId;
        final AtomicReference<Object> reply = new AtomicReference<>();
        // Registers the lamp as a cloud sub-device, with a product id derived from its type. The
        // reply holds the new device id or the error text; it is polled up to 100 × 50 ms and
        // becomes the bean's netId.
        AppContext.blueMesh.addSubDev(mGateway.mac, "a", AppUtils.typeToPid(gateway.type), "1.0", new IAddSubDevCallback() {
            @Override
            public void onSuccess(BlueMeshSubDevBean subDev) {
                reply.set(subDev.getDevId());
            }

            @Override
            public void onError(String code, String error) {
                reply.set(error);
            }
        });
        for (int i = 0; i < 100 && reply.get() == null; i++) {
            AppTestSupport.settle(50);
        }
        gateway.netId = (String) reply.get();
        assertEquals(1, subDevs(meshId).size());

        // Now that the bean has a cloud id, deletion must remove it from the cloud list, the
        // device table and meshDevices. It must also send the lamp opcode 0xE3 and close the page
        // while the home screen stays.
        page.findViewById(R.id.tv_del_dev).performClick();
        for (int i = 0; i < 100 && AppContext.meshDevices.get(10) != null; i++) {
            AppTestSupport.settle(50);
        }
        AppTestSupport.settle(200);
        assertEquals(AppTestSupport.string(R.string.success), AppTestSupport.lastToast());
        assertTrue(subDevs(meshId).isEmpty());
        assertFalse(AppContext.getDeviceTable().hasDeviceByName(gateway.name));
        assertEquals(0xE3, mGateway.lastOpcode);
        assertTrue(page.isFinishing());
        assertFalse(mMain.isFinishing());
    }

    /** The cloud's list of sub-devices of a mesh. */
    private static List<BlueMeshSubDevBean> subDevs(String meshId) throws InterruptedException {
        // Polls up to 100 × 50 ms for the cloud reply and returns null if none came; an error
        // reply throws an AssertionError from inside the callback.
        final AtomicReference<List<BlueMeshSubDevBean>> list = new AtomicReference<>();
        TuyaBlueMesh.newBlueMeshInstance(meshId).getSubDevList(new IBlueMeshGetSubDevListCallback() {
            @Override
            public void onSuccess(ArrayList<BlueMeshSubDevBean> subDevs) {
                list.set(subDevs);
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        for (int i = 0; i < 100 && list.get() == null; i++) {
            AppTestSupport.settle(50);
        }
        return list.get();
    }

    // ---------------------------------------------------------------------------------------------

    /** A logged-in cloud account on its own cloud mesh with a gateway lamp of this firmware; page 4 opened for it. */
    private ThirdContentActivity openGateway(String firmware) throws Exception {
        // Goes home, registers and logs in the account from settings, then opens networks, the add
        // popup and the local-network dialog. The lamp joins SimulatedMesh under the name "Home"
        // before OK is pressed. A non-empty netId afterwards shows the mesh got a cloud id. The
        // home screen is then restarted so it takes up the new mesh before the gateway page is
        // built.
        ActivityController<MainActivity> main = AppTestSupport.launchHome();
        AppTestSupport.settle(1500);
        AppTestSupport.seedAccount("amy@example.com", "secret12");
        main = AppTestSupport.logInFromSettings(main, "amy@example.com", "secret12");
        main.get().findViewById(R.id.enter_setting).performClick();
        Activity settings = AppTestSupport.nextStarted();
        settings.findViewById(R.id.rl_setting_network).performClick();
        Activity networks = AppTestSupport.nextStarted();
        AppTestSupport.settle(100);
        networks.findViewById(R.id.add_new_network).performClick();
        AppTestSupport.settle(0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.local_add_new_network).performClick();
        AppTestSupport.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_network_name)).setText("Home");
        mGateway = SimulatedMesh.get().addLamp(new SimulatedLamp("Home", "2846", 10, 0xC100, "02:00:00:00:00:0A", firmware));
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        AppTestSupport.settle(3000);
        assertFalse(AppContext.getMeshController().getCurrentMesh().netId.isEmpty());
        // back on the home screen, which takes up the new mesh
        main.restart().start().resume();
        AppTestSupport.settle(500);
        mMain = main.get();
        return gatewayPage().get();
    }

    /** The gateway's page (4), as the home screen's long press opens it. */
    private static ActivityController<ThirdContentActivity> gatewayPage() throws Exception {
        // Returns the controller rather than the activity so a caller can drive the page's
        // lifecycle, as cloudGatewayRemovedFromItsPage does.
        Intent gateway = new Intent(RuntimeEnvironment.getApplication(), ThirdContentActivity.class);
        gateway.putExtra("page_type", 4);
        gateway.putExtra("mCurrMeshAddress", 10);
        ActivityController<ThirdContentActivity> page = Robolectric.buildActivity(ThirdContentActivity.class, gateway).setup();
        AppTestSupport.settle(500);
        return page;
    }

    private static MeshNetWorkDeviceFragment fragment(ThirdContentActivity page) {
        // The fragment is looked up in the host_content container of ThirdContentActivity.
        return (MeshNetWorkDeviceFragment) page.getSupportFragmentManager().findFragmentById(R.id.host_content);
    }

    /** A length-type-value field of the Wi-Fi configuration packet, as text. */
    private static String field(byte[] data, int type) {
        // Entries start at index 2. Each length byte L covers the type byte plus the value, so the
        // value is L - 1 bytes and the next entry starts L + 1 further on. For example, with bytes
        // 5, 1, 'H', 'o', 'm', 'e' at index 2, type 1 yields "Home" and the scan moves on to index
        // 8. It returns null if no entry has the type; bytes are decoded with the platform
        // charset.
        for (int i = 2; i + 1 < data.length; i += (data[i] & 0xFF) + 1) {
            if (data[i + 1] == type) {
                return new String(Arrays.copyOfRange(data, i + 2, i + 1 + (data[i] & 0xFF)));
            }
        }
        return null;
    }
}

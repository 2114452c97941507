/*
 * Runs the sign-in and registration screens against a local cloud server started in setUp and
 * stopped in tearDown for each test. It checks what lands in preferences, the app's database and
 * the in-memory mesh state. Cloud data is seeded through the SDK calls themselves, each given a
 * reply callback and awaited before the next, then logged out so the screens start signed out. The
 * screens are driven by typing and clicking, and awaitNext or awaitToast wait for the asynchronous
 * outcome. failRequests swaps the SDK's static HTTP client so chosen API calls fail, and a null
 * argument resets it.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ListView;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.model.Mesh;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.android.network.cloud.StandInCloudServer;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.GroupBean;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.UserBean;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.Interceptor;
import okhttp3.Response;
import okio.Buffer;


import static com.braralor.meshlamp.AppTestSupport.reply;
import static com.braralor.meshlamp.AppTestSupport.await;
import static com.braralor.meshlamp.AppTestSupport.awaitNext;
import static com.braralor.meshlamp.AppTestSupport.awaitToast;
import static com.braralor.meshlamp.AppTestSupport.type;
import static com.braralor.meshlamp.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 log in with a cloud account, J2 country / area code, J3 / J4 register by phone or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        System.setProperty("meshlamp.cloud.port", "0");
        StandInCloudServer.start();
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, including a failed one, so the next test's setUp
        // starts its own.
        StandInCloudServer.stop();
    }

    @Test
    public void loginFromSettingsSyncsTheCloudMeshes() throws Exception {
        String meshId = seedAccountWithMesh("ann@example.com", "secret1");
        Activity main = AppTestSupport.startApp();
        main.findViewById(R.id.enter_setting).performClick();
        Activity setting = AppTestSupport.nextStarted();
        setting.findViewById(R.id.rl_setting_account).performClick();
        Activity login = AppTestSupport.nextStarted();
        assertTrue(login instanceof LoginActivity);
        // The password field's show toggle is checked before any text is typed.
        AppTestSupport.assertPasswordToggleShowsIt(login, R.id.user_password);

        // Empty fields only toast. A wrong password and an unknown account each toast the server's
        // message and keep Login open.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(AppTestSupport.string(R.string.account_password_empty_reminder), AppTestSupport.lastToast());
        assertLoginFails(login, "ann@example.com", "wrong", "Incorrect account or password");
        assertLoginFails(login, "bob@example.com", "secret1", "This account does not exist");

        type(login, R.id.user_account, "ann@example.com");
        type(login, R.id.user_password, "secret1");
        // A good login returns to MainActivity and stores the account. It also adds cloud mesh
        // Home to meshMap with its id, while the current mesh keeps its previous name.
        login.findViewById(R.id.btn_login).performClick();
        main = awaitNext();
        assertTrue(main instanceof MainActivity);
        assertEquals("ann@example.com", PrefsStore.getUserAccount());
        assertEquals("Fulife", AppContext.currentMesh.name);
        Mesh home = AppContext.meshMap.get("Home");
        assertEquals(meshId, home.netId);
        // The table helpers must be pointed at Home's table names before they are queried. Node
        // 0x21 comes back with type 0xA001, and group Hall lists it.
        AppContext.getDeviceTable().setTableName(home.deviceTable);
        SparseArray<DeviceBean> lamps = AppContext.getDeviceTable().queryAllDevices();
        assertEquals(1, lamps.size());
        assertEquals(0xA001, lamps.get(0x21).type);
        AppContext.getGroupTable().setTableName(home.groupTable);
        GroupBean hall = AppContext.getGroupTable().queryAllGroups().valueAt(0);
        assertEquals("Hall", hall.name);
        assertNotNull(hall.deviceIds.get(0x21));

        // the session is gone: the account entry opens Login, and a second login ends like the first
        TuyaUser.getUserInstance().logout(reply(ILogoutCallback.class));
        await();
        main.findViewById(R.id.enter_setting).performClick();
        AppTestSupport.nextStarted().findViewById(R.id.rl_setting_account).performClick();
        login = AppTestSupport.nextStarted();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.user_account, "ann@example.com");
        type(login, R.id.user_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(awaitNext() instanceof MainActivity);
        home = AppContext.meshMap.get("Home");
        AppContext.getDeviceTable().setTableName(home.deviceTable);
        assertEquals(0xA001, AppContext.getDeviceTable().queryAllDevices().get(0x21).type);
        // After the second login the user's mesh table holds exactly one row for the current mesh,
        // so syncing again added no duplicate.
        String meshTable = AppContext.getUserDao().queryUser("ann@example.com").meshTable;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("MeshLamp.db").getPath(), null, 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, meshTable, "account=?", new String[]{"Fulife"}));

        // "Home" made current, then a cold start: a new process with the files and preferences kept
        AppTestSupport.chooseMesh(main, "Home");
        ((LitecrystalApplication) RuntimeEnvironment.getApplication()).doDestroy();
        // After doDestroy and reset, startHome must reopen Home as current, with its mesh object,
        // lamp 0x21 and group Hall.
        AppTestSupport.reset();
        main = AppTestSupport.startHome();
        assertEquals("Home", AppContext.getMeshController().getCurrentMesh().name);
        assertNotNull(AppContext.blueMesh);
        assertNotNull(AppContext.meshDevices.get(0x21));
        assertNotNull(AppTestSupport.findText(main.getWindow().getDecorView(), "Hall"));

        // a lamp switched on from the cloud before it had a brightness is pulled with the others
        TuyaBlueMesh.newBlueMeshInstance(meshId).addSubDev("uuid2", "22", "n1TAKU5w", "1.0", reply(IAddSubDevCallback.class));
        // Unlike node 21, node 22 is published with data point 1 only.
        await();
        TuyaBlueMesh.newBlueMeshInstance(meshId).publishDps("22", "{\"1\":true}", reply(IControlCallback.class));
        await();
        // the network fails as the groups, or a group's lamps, are fetched: the login still ends on the home screen
        for (String api : new String[]{"mesh.room.group.list", "mesh.group.devices"}) {
            // Each pass logs out and logs back in with one API failing, and asserts only that the
            // login still reaches MainActivity.
            failRequests(api);
            TuyaUser.getUserInstance().logout(reply(ILogoutCallback.class));
            await();
            main.findViewById(R.id.enter_setting).performClick();
            AppTestSupport.nextStarted().findViewById(R.id.rl_setting_account).performClick();
            login = AppTestSupport.nextStarted();
            type(login, R.id.user_account, "ann@example.com");
            type(login, R.id.user_password, "secret1");
            login.findViewById(R.id.btn_login).performClick();
            main = awaitNext();
            assertTrue(api, main instanceof MainActivity);
        }
        // The null call resets the client. Node 22 must by then be in Home's device table.
        failRequests(null);
        AppContext.getDeviceTable().setTableName(AppContext.meshMap.get("Home").deviceTable);
        assertNotNull(AppContext.getDeviceTable().queryAllDevices().get(0x22));
    }

    @Test
    public void countryPickedIsShownOnLoginAndRegister() throws Exception {
        AppTestSupport.startApp();
        // Login is built directly here, not through the settings path.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The default shown is the localized China name with +86. Picking by search changes both
        // the name and the code.
        assertEquals(AppTestSupport.string(R.string.china) + " +86", text(login, R.id.country_name_code));
        pickCountry(login, "Germany");
        assertEquals("Germany +49", text(login, R.id.country_name_code));

        login.findViewById(R.id.start_register).performClick();
        Activity register = AppTestSupport.nextStarted();
        pickCountry(register, "Belgium");
        assertEquals("Belgium +32", text(register, R.id.country_name_code));
        // A phone number leads to the code screen, which shows country code and number joined by a
        // dash, and the server records a code for that number.
        type(register, R.id.register_user_account, "470123456");
        register.findViewById(R.id.register_next_step).performClick();
        Activity auth = awaitNext();
        assertTrue(auth instanceof PhoneAuthCodeActivity);
        assertEquals("32-470123456", text(auth, R.id.user_register_phone));
        assertNotNull(StandInCloudServer.lastCode("470123456"));
    }

    @Test
    public void registerByPhoneOpensTheNewAccountsMesh() throws Exception {
        AppTestSupport.startApp();
        Activity auth = nextStep("13800138000");
        assertTrue(auth instanceof PhoneAuthCodeActivity);
        assertEquals("86-13800138000", text(auth, R.id.user_register_phone));
        // The code the server sent, read from the server itself.
        String code = StandInCloudServer.lastCode("13800138000");
        AppTestSupport.settle(1500);
        Button getCode = (Button) auth.findViewById(R.id.get_code);
        // After 1.5 s the resend button shows a countdown starting with (5 and cannot be clicked.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().startsWith("(5"));
        assertFalse(getCode.isClickable());
        AppTestSupport.assertPasswordToggleShowsIt(auth, R.id.user_set_password);

        type(auth, R.id.user_set_password, "pass123");
        auth.findViewById(R.id.btn_confirm_password).performClick();
        assertEquals(AppTestSupport.string(R.string.account_password_empty_reminder), AppTestSupport.lastToast());
        // A wrong code is six digits other than the sent one: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(auth, R.id.phone_auth_code, "000000".equals(code) ? "111111" : "000000");
        auth.findViewById(R.id.btn_confirm_password).performClick();
        awaitToast("The verification code is wrong or has expired");

        type(auth, R.id.phone_auth_code, code);
        auth.findViewById(R.id.btn_confirm_password).performClick();
        assertTrue(awaitNext() instanceof MainActivity);
        assertTrue(TuyaUser.getUserInstance().isLogin());
        // The stored user keeps no password, and the current mesh is both saved and recorded as
        // the user's most recent mesh.
        assertEquals("13800138000", PrefsStore.getUserAccount());
        UserBean user = AppContext.getUserDao().queryUser("13800138000");
        assertNull(user.password);
        assertTrue(AppContext.getMeshDao().queryAllMeshes().containsKey(AppContext.currentMesh.name));
        assertEquals(user.recentlyMesh, AppContext.currentMesh.name);

        // Registering the same number again must fail with the already-registered message.
        Activity again = nextStep("13800138000");
        type(again, R.id.phone_auth_code, StandInCloudServer.lastCode("13800138000"));
        type(again, R.id.user_set_password, "other12");
        again.findViewById(R.id.btn_confirm_password).performClick();
        awaitToast("This account is already registered");
    }

    @Test
    public void registerByEmailOpensTheNewAccountsMesh() throws Exception {
        AppTestSupport.startApp();
        // An e-mail account leads to EmailRegisterActivity, which asks only for a password.
        Activity email = nextStep("eve@example.com");
        assertTrue(email instanceof EmailRegisterActivity);
        email.findViewById(R.id.btn_confirm_password).performClick();
        assertEquals(AppTestSupport.string(R.string.account_password_empty_reminder), AppTestSupport.lastToast());
        type(email, R.id.user_password, "mail123");
        email.findViewById(R.id.btn_confirm_password).performClick();
        assertTrue(awaitNext() instanceof MainActivity);
        assertTrue(TuyaUser.getUserInstance().isLogin());
        assertEquals("eve@example.com", PrefsStore.getUserAccount());
        assertNotNull(AppContext.getUserDao().queryUser("eve@example.com"));
        assertTrue(AppContext.getMeshDao().queryAllMeshes().containsKey(AppContext.currentMesh.name));

        Activity again = nextStep("eve@example.com");
        type(again, R.id.user_password, "mail456");
        again.findViewById(R.id.btn_confirm_password).performClick();
        // The expected toast is the server's error code followed directly by its message.
        awaitToast("USER_NAME_IS_EXISTThis account is already registered");
    }

    /**
     * Builds a fresh Login on each call and opens Register. It checks the empty-account toast,
     * types the account, and returns whatever screen starts next.
     */
    private static Activity nextStep(String account) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.start_register).performClick();
        Activity register = AppTestSupport.nextStarted();
        assertEquals(AppTestSupport.string(R.string.ty_login_register), text(register, R.id.page_title));
        register.findViewById(R.id.register_next_step).performClick();
        assertEquals(AppTestSupport.string(R.string.account_password_empty_reminder), AppTestSupport.lastToast());
        type(register, R.id.register_user_account, account);
        register.findViewById(R.id.register_next_step).performClick();
        return awaitNext();
    }

    private static void pickCountry(Activity from, String name) throws Exception {
        from.findViewById(R.id.chose_country_or_area).performClick();
        // The request intent is read before the country screen is built, so its result can be
        // delivered back to it.
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity country = AppTestSupport.nextStarted();
        assertTrue(country instanceof CountryActivity);
        // The first four letters of the name filter the list, and the first row is clicked.
        type(country, R.id.country_search, name.substring(0, 4));
        ListView list = (ListView) country.findViewById(R.id.country_list);
        shadowOf(list).populateItems();
        assertTrue(shadowOf(list).performItemClick(0));
        assertTrue(country.isFinishing());
        // The country screen's result code and intent are handed to the caller through
        // receiveResult, and settle lets the caller's handling run.
        shadowOf(from).receiveResult(request, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        AppTestSupport.settle(100);
    }

    /**
     * Types both fields and logs in. The toast must match and Login must stay open.
     */
    private static void assertLoginFails(Activity login, String account, String password, String message) throws Exception {
        type(login, R.id.user_account, account);
        type(login, R.id.user_password, password);
        login.findViewById(R.id.btn_login).performClick();
        awaitToast(message);
        assertFalse(login.isFinishing());
    }

    /** The phone's requests of this api (of none when null) fail, as when its connection drops. */
    private static void failRequests(final String api) throws Exception {
        // The static client is cleared first. With an api given, the client getOkHttpClient then
        // returns is rebuilt with one extra interceptor and stored back.
        Field client = TuyaSmartNetWork.class.getDeclaredField("sOkHttpClient");
        client.setAccessible(true);
        client.set(null, null);
        if (api != null) {
            client.set(null, TuyaSmartNetWork.getOkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Buffer body = new Buffer();
                    chain.request().body().writeTo(body);
                    // The request body is read as text and searched for a= followed by the api
                    // name. A match throws IOException, and every other request proceeds.
                    if (body.readUtf8().contains("a=" + api)) {
                        throw new IOException("network down");
                    }
                    return chain.proceed(chain.request());
                }
            }).build());
        }
    }

    /** An account in the cloud with mesh "Home": one lamp (node 0x21, switched on) in group "Hall"; then logged out. */
    private static String seedAccountWithMesh(String email, String password) throws Exception {
        // Each SDK call is given a reply callback and awaited, so steps run in order, and await
        // hands back the result, such as the mesh bean.
        TuyaUser.getUserInstance().registerAccountWithEmail("86", email, password, reply(IRegisterCallback.class));
        await();
        TuyaBlueMesh.getMeshInstance().createBlueMesh("Home", reply(IBlueMeshCreateCallback.class));
        String meshId = ((BlueMeshBean) await()).getMeshId();
        TuyaBlueMesh.newBlueMeshInstance(meshId).addSubDev("uuid1", "21", "n1TAKU5w", "1.0", reply(IAddSubDevCallback.class));
        BlueMeshSubDevBean lamp = (BlueMeshSubDevBean) await();
        TuyaBlueMesh.newBlueMeshInstance(meshId).publishDps("21", "{\"1\":true,\"3\":80}", reply(IControlCallback.class));
        await();
        TuyaBlueMesh.newBlueMeshInstance(meshId).addGroup("Hall", "8011", reply(IAddGroupCallback.class));
        // The Long awaited from addGroup is the group id that the group instance is created for.
        TuyaBlueMesh.newMeshGroupInstance((Long) await()).addDevice(lamp.getDevId(), reply(IResultCallback.class));
        await();
        // Logging out last leaves the test to sign in through the screens.
        TuyaUser.getUserInstance().logout(reply(ILogoutCallback.class));
        await();
        return meshId;
    }

}

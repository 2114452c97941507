/*
 * Drives the app's cloud SDK singletons over HTTP against StandInCloudServer, which is started
 * before and stopped after each test. The tests cover registration and login by phone and by
 * email, their error codes, creating and listing a mesh, and the key-value put/get calls. Every
 * SDK call answers through a callback, so each one is wrapped in a Result whose await runs the
 * main looper until the outcome arrives. Tests read verification codes through
 * StandInCloudServer.lastCode after requesting one.
 */
package com.tuya.smart.sdk;

import com.alibaba.fastjson.JSON;
import com.braralor.meshlamp.AppTestSupport;
import com.tuya.smart.android.network.cloud.StandInCloudServer;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.common.BusinessResponseParser;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's cloud SDK classes over HTTP to the stand-in cloud: account, meshes, key-value store. */
@RunWith(RobolectricTestRunner.class)
public class CloudSdkTest {

    private static final String PHONE = "13800000001";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // Set before StandInCloudServer.start, which is the only point where the start can read
        // it.
        System.setProperty("meshlamp.cloud.port", "0");
        StandInCloudServer.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        StandInCloudServer.stop();
    }

    @Test
    public void registerLogInCreateAMeshAndListIt() throws Exception {
        assertEquals("ok", validateCode(PHONE));
        // The code the server issued for this phone, read back from the server after the request.
        String code = StandInCloudServer.lastCode(PHONE);
        final Result registered = new Result();
        TuyaUser.getUserInstance().registerAccountWithPhone("86", PHONE, "secret1", code, registered.register());
        assertEquals("ok", registered.await());
        // A successful registration also leaves the user logged in.
        assertTrue(TuyaUser.getUserInstance().isLogin());

        Result login = new Result();
        TuyaUser.getUserInstance().loginWithPhonePassword("86", PHONE, "secret1", login.login());
        assertEquals("ok", login.await());
        // Logging in returns the same uid that registration created.
        assertEquals(registered.user.getUid(), login.user.getUid());
        assertNotNull(TuyaUser.getUserInstance().getUser().getSid());

        final Result created = new Result();
        final BlueMeshBean[] mesh = new BlueMeshBean[1];
        TuyaBlueMesh.getMeshInstance().createBlueMesh("Kitchen", new IBlueMeshCreateCallback() {
            public void onSuccess(BlueMeshBean bean) { mesh[0] = bean; created.done("ok"); }
            public void onError(String c, String e) { created.done(c); }
        });
        assertEquals("ok", created.await());
        final Result listed = new Result();
        // The list is read only after queryBlueMesh succeeds, so it reflects the server's meshes
        // rather than just the create reply.
        TuyaBlueMesh.getMeshInstance().queryBlueMesh(new IResultCallback() {
            public void onError(String c, String e) { listed.done(c); }
            public void onSuccess() { listed.done("ok"); }
        });
        assertEquals("ok", listed.await());
        assertEquals(1, TuyaBlueMesh.getMeshInstance().getBlueMeshList().size());
        BlueMeshBean bean = TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0);
        assertEquals("Kitchen", bean.getName());
        assertEquals(mesh[0].getMeshId(), bean.getMeshId());
        assertEquals("Kitchen", TuyaBlueMesh.getMeshInstance().getBlueMeshBean(bean.getMeshId()).getName());
    }

    @Test
    public void wrongPasswordCodeUnknownAndDuplicateAccountsFail() throws Exception {
        validateCode(PHONE);
        Result wrongCode = new Result();
        String code = StandInCloudServer.lastCode(PHONE);
        // Picks a code that cannot match the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        TuyaUser.getUserInstance().registerAccountWithPhone("86", PHONE, "secret1", code.equals("000000") ? "111111" : "000000",
                wrongCode.register());
        assertEquals("VERIFY_CODE_ERROR", wrongCode.await());
        assertFalse(TuyaUser.getUserInstance().isLogin());
        Result registered = new Result();
        // The failed attempt did not use up the code, so the correct one still registers.
        TuyaUser.getUserInstance().registerAccountWithPhone("86", PHONE, "secret1", code, registered.register());
        assertEquals("ok", registered.await());

        Result wrongPassword = new Result();
        TuyaUser.getUserInstance().loginWithPhonePassword("86", PHONE, "secret2", wrongPassword.login());
        assertEquals("USER_PASSWD_WRONG", wrongPassword.await());
        // onError also passes a non-empty message, which Result stores separately from the code.
        assertFalse(wrongPassword.message.isEmpty());
        Result unknown = new Result();
        TuyaUser.getUserInstance().loginWithEmail("86", "nobody@example.com", "secret1", unknown.login());
        assertEquals("USER_NOT_EXISTS", unknown.await());

        Result mail = new Result();
        TuyaUser.getUserInstance().registerAccountWithEmail("86", "a@example.com", "pw1", mail.register());
        assertEquals("ok", mail.await());
        Result duplicate = new Result();
        // The same address in a different letter case counts as the existing account.
        TuyaUser.getUserInstance().registerAccountWithEmail("86", "A@example.com", "pw2", duplicate.register());
        assertEquals("USER_NAME_IS_EXIST", duplicate.await());
    }

    @Test
    public void keyValueStoreGivesBackWhatWasPut() throws Exception {
        Result mail = new Result();
        // Registers an account before any key-value call.
        TuyaUser.getUserInstance().registerAccountWithEmail("86", "kv@example.com", "pw1", mail.register());
        assertEquals("ok", mail.await());

        Map<String, Object> put = new HashMap<>();
        put.put("key", "m1.alarm");
        // The value is a parsed JSON object, and the get reply returns its fields nested inside.
        put.put("value", JSON.parseObject("{\"desc\":\"GroAlarm\",\"data\":[{\"Id\":1,\"H\":7}]}"));
        put.put("accessType", 1);
        // A successful put reports the text "true".
        assertEquals("true", request("tuya.m.kv.storage.put", put));
        Map<String, Object> get = new HashMap<>();
        get.put("key", "m1.alarm");
        get.put("accessType", 1);
        String got = request("tuya.m.kv.storage.get", get);
        assertTrue(got, got.contains("\"key\":\"m1.alarm\""));
        assertTrue(got, got.contains("\"desc\":\"GroAlarm\""));
        assertTrue(got, got.contains("\"H\":7"));
        get.put("key", "m2.alarm");
        // A key that was never put comes back with no value field.
        assertFalse(request("tuya.m.kv.storage.get", get).contains("value"));

        // a reply's values are mapped in the order of the keys asked for
        BusinessResponse reply = BusinessResponse.parse("tuya.m.kv.storage.get", "{\"success\":true,\"result\":{\"a\":1,\"b\":2,\"c\":3}}");
        // The reply lists a, b, c, but the map follows the order of the requested keys: c, a, b.
        assertEquals(Arrays.asList("c", "a", "b"),
                new ArrayList<>(BusinessResponseParser.parseObjectMap(reply, Integer.class, new String[]{"c", "a", "b"}).keySet()));
    }

    private static String validateCode(String phone) throws Exception {
        final Result sent = new Result();
        TuyaUser.getUserInstance().getValidateCode("86", phone, new IValidateCallback() {
            public void onSuccess() { sent.done("ok"); }
            public void onError(String c, String e) { sent.done(c); }
        });
        return sent.await();
    }

    private static String request(String api, Map<String, Object> data) throws Exception {
        final Result result = new Result();
        // Calls version "1.0" of the named API. Success yields String.valueOf of the result, and
        // failure yields the error code.
        TuyaSmartRequest.getInstance().requestWithApiName(api, "1.0", data, new IRequestCallback() {
            public void onSuccess(Object o) { result.done(String.valueOf(o)); }
            public void onFailure(String c, String e) { result.done(c); }
        });
        return result.await();
    }

    /** One callback's outcome: "ok" (or the result) on success, else the error code. */
    private static class Result {
        /**
         * Stays null until a callback fires; await polls on it.
         */
        String outcome;
        /**
         * Starts empty, so message.isEmpty is safe even when no error came.
         */
        String message = "";
        User user;

        void done(String value) {
            outcome = value;
        }

        ILoginCallback login() {
            return new ILoginCallback() {
                public void onSuccess(User u) { user = u; done("ok"); }
                public void onError(String c, String e) { message = e; done(c); }
            };
        }

        IRegisterCallback register() {
            return new IRegisterCallback() {
                public void onSuccess(User u) { user = u; done("ok"); }
                public void onError(String c, String e) { message = e; done(c); }
            };
        }

        /** Lets the main looper run until the callback came, as the app's screens wait for it. */
        String await() throws Exception {
            // At most 200 rounds of 50 ms, about 10 s of looper time, then stops early once an
            // outcome is set.
            for (int i = 0; i < 200 && outcome == null; i++) {
                AppTestSupport.settle(50);
            }
            // Fails with "no callback" if nothing arrived in that time.
            assertNotNull("no callback", outcome);
            return outcome;
        }
    }
}

/*
 * Serves signed form posts on /api.json and file PUT/GET on /storage/ from one in-memory State,
 * which start replaces and the handlers lock while changing it. ApiHandler merges the body and
 * query string into one form, and answer checks the MD5 or session HMAC signature and the
 * clientId. It then routes most user.* apis without a session, and all others by sid to account,
 * mesh or device code. Replies are a JSON envelope sent with HTTP 200, whether the call succeeds
 * or raises a CloudException. storage.upload.sign returns a URI with Date and Authorization
 * headers, and a PUT is stored only when its Authorization matches the HMAC over method, path and
 * date.
 */
package com.tuya.smart.android.network.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud behind the SDK (account service, mesh/device/group service, key-value
 * store, storage, and the relay that commands mesh gateways). A plain HTTP server on the address of
 * CloudSettings (127.0.0.1). It keeps accounts, verification codes, sessions, meshes, sub-devices,
 * groups, rooms, pairing tokens, gateways, the key-value store and uploaded files in memory, and
 * answers each api from what it was told. Every request must carry a valid signature made with the
 * app secret of CloudSettings. A verification code is random per request and written to the log as
 * an SMS or mail gateway would send it (lastCode reads it back for tests).
 */
public class StandInCloudServer {

    private static final List<String> SIGN_KEYS = Arrays.asList("a", "v", "lat", "lon", "lang", "deviceId", "imei",
            "imsi", "appVersion", "ttid", "isH5", "h5Token", "os", "clientId", "postData", "time", "n4h5", "sid", "sp");

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static State sState = new State();

    /** Starts the server (a fresh, empty cloud) and returns its port; port setting 0 picks a free one. */
    public static synchronized int start() {
        if (sServer != null) {
            return sServer.getAddress().getPort();
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(CloudSettings.host(), CloudSettings.port()), 0);
            sState = new State();
            server.createContext("/api.json", new ApiHandler());
            server.createContext("/storage/", new StorageHandler());
            sExecutor = Executors.newCachedThreadPool();
            server.setExecutor(sExecutor);
            server.start();
            sServer = server;
            CloudSettings.setPort(server.getAddress().getPort());
            log("listening on " + CloudSettings.baseUrl());
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in can't listen on " + CloudSettings.baseUrl(), e);
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            log("stopped");
        }
    }

    /** The last verification code sent to the account (phone number or e-mail), or null. */
    public static String lastCode(String account) {
        synchronized (sState) {
            return sState.lastCodes.get(account);
        }
    }

    /** The lamp commands relayed so far, oldest first, each as JSON (api, meshId, nodeId/localId, dps or raw). */
    public static List<String> relayedCommands() {
        synchronized (sState) {
            return new ArrayList<>(sState.commands);
        }
    }

    /**
     * A gateway reporting in with a pairing token, as a lamp's Wi-Fi module does after it got the
     * token over BLE. False when the token is unknown or expired.
     */
    public static boolean activateGateway(String token, String gwId, String name) {
        synchronized (sState) {
            return sState.activate(token, gwId, name);
        }
    }

    /** While on, the storage answers every upload with 403, as a store that takes no more files. */
    public static void refuseUploads(boolean refuse) {
        synchronized (sState) {
            sState.refuseUploads = refuse;
        }
    }

    static void log(String text) {
        System.out.println("[cloud stand-in] " + text);
    }

    // ---------------------------------------------------------------------------------------------

    private static class CloudException extends Exception {
        final String code;

        CloudException(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Account {
        String uid;
        String countryCode;
        String account;
        String password;
        String nickName;
        String headPic;
        String mobile;

        JSONObject toUser(String sid, String ecode) {
            JSONObject user = new JSONObject();
            user.put("uid", uid);
            user.put("sid", sid);
            user.put("ecode", ecode);
            user.put("nickName", nickName);
            user.put("headPic", headPic);
            user.put("phoneCode", countryCode);
            if (account.contains("@")) {
                user.put("email", account);
            } else {
                user.put("mobile", account);
            }
            if (mobile != null) {
                user.put("mobile", mobile);
            }
            user.put("username", account);
            return user;
        }
    }

    private static class Session {
        String uid;
        String ecode;
    }

    private static class Mesh {
        String meshId;
        String name;
        String localKey;
        String owner;
        Map<String, JSONObject> subDevs = new LinkedHashMap<>();
        Map<String, JSONObject> rooms = new LinkedHashMap<>();
    }

    private static class Group {
        long id;
        String meshId;
        String localId;
        String name;
        String productId;
        String owner;
        Set<String> devIds = new LinkedHashSet<>();
    }

    private static class PairingToken {
        String token;
        String secret;
        String owner;
        String meshId;
        long expires;
        List<String> gwIds = new ArrayList<>();
    }

    private static class State {
        final SecureRandom random = new SecureRandom();
        final Map<String, Account> accounts = new HashMap<>();
        final Map<String, String> codes = new HashMap<>();
        final Map<String, String> lastCodes = new HashMap<>();
        final Map<String, Session> sessions = new HashMap<>();
        final Map<String, Mesh> meshes = new LinkedHashMap<>();
        final Map<Long, Group> groups = new LinkedHashMap<>();
        final Map<String, PairingToken> tokens = new HashMap<>();
        final Map<String, JSONObject> gateways = new LinkedHashMap<>();
        final Map<String, String> gatewayOwners = new HashMap<>();
        final Map<String, String> kv = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        volatile boolean refuseUploads;
        final List<String> commands = new ArrayList<>();
        final Map<String, List<JSONObject>> scenes = new HashMap<>();
        long nextGroupId = 1001;
        int nextRoomId = 1;

        String hex(int bytes) {
            byte[] b = new byte[bytes];
            random.nextBytes(b);
            StringBuilder s = new StringBuilder();
            for (byte x : b) {
                s.append(String.format("%02x", x & 0xFF));
            }
            return s.toString();
        }

        boolean activate(String token, String gwId, String name) {
            PairingToken pairing = tokens.get(token);
            if (pairing == null || pairing.expires < System.currentTimeMillis()) {
                return false;
            }
            JSONObject gw = new JSONObject();
            gw.put("gwId", gwId);
            gw.put("id", gwId);
            gw.put("name", name);
            gw.put("localKey", hex(8));
            gw.put("pv", "2.2");
            gw.put("isOnline", true);
            gw.put("isShare", false);
            gw.put("devices", new JSONArray());
            if (pairing.meshId != null) {
                gw.put("meshId", pairing.meshId);
                Mesh mesh = meshes.get(pairing.meshId);
                if (mesh != null) {
                    JSONObject subDev = new JSONObject();
                    subDev.put("devId", gwId);
                    subDev.put("nodeId", Integer.toHexString(mesh.subDevs.size() + 1));
                    subDev.put("name", name);
                    subDev.put("productId", "");
                    subDev.put("dps", new JSONObject());
                    JSONObject online = new JSONObject();
                    online.put("isOnline", true);
                    JSONObject moduleMap = new JSONObject();
                    moduleMap.put("wifi", online);
                    moduleMap.put("bluetooth", online.clone());
                    subDev.put("moduleMap", moduleMap);
                    mesh.subDevs.put(gwId, subDev);
                }
            }
            gateways.put(gwId, gw);
            gatewayOwners.put(gwId, pairing.owner);
            pairing.gwIds.add(gwId);
            log("gateway " + gwId + " activated with token " + token);
            return true;
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static class ApiHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject reply = new JSONObject();
            try {
                Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                if (exchange.getRequestURI().getQuery() != null) {
                    form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
                }
                Object result;
                synchronized (sState) {
                    result = answer(form);
                }
                reply.put("success", true);
                reply.put("status", "ok");
                reply.put("result", result);
            } catch (CloudException e) {
                reply.put("success", false);
                reply.put("status", "error");
                reply.put("errorCode", e.code);
                reply.put("errorMsg", e.getMessage());
            }
            reply.put("t", System.currentTimeMillis() / 1000);
            send(exchange, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** PUT stores an uploaded file when its Authorization header matches the upload sign; GET reads it back. */
    private static class StorageHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            if ("PUT".equals(exchange.getRequestMethod())) {
                String date = exchange.getRequestHeaders().getFirst("Date");
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (sState.refuseUploads || auth == null || !auth.equals(storageAuthorization("PUT", path, date))) {
                    send(exchange, 403, "text/plain", "signature does not match".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] body = readAll(exchange.getRequestBody());
                synchronized (sState) {
                    sState.files.put(path, body);
                }
                log("stored " + body.length + " bytes at " + path);
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                byte[] body;
                synchronized (sState) {
                    body = sState.files.get(path);
                }
                if (body == null) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", body);
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // --- signatures ------------------------------------------------------------------------------

    private static String md5Base64(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacHex(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String clamp(String text, int start, int end) {
        int from = Math.min(start, text.length());
        return text.substring(from, Math.max(from, Math.min(end, text.length())));
    }

    private static String postDataDigest(String postData) {
        if (postData == null || postData.isEmpty()) {
            return "";
        }
        String digest = md5Base64(postData);
        String k = clamp(digest, 8, 24);
        return clamp(k, 0, 8) + clamp(digest, 0, 8) + clamp(digest, 24, 32) + clamp(k, 8, 16);
    }

    private static boolean signatureValid(Map<String, String> form) {
        String sign = form.get("sign");
        if (sign == null) {
            return false;
        }
        String secret = CloudSettings.appSecret();
        List<String> keys = new ArrayList<>(form.keySet());
        Collections.sort(keys);
        StringBuilder simple = new StringBuilder();
        StringBuilder body = new StringBuilder();
        for (String key : keys) {
            String value = form.get(key);
            if (!SIGN_KEYS.contains(key) || value == null || value.isEmpty()) {
                continue;
            }
            if (simple.length() > 0) {
                simple.append("||");
            }
            simple.append(key).append('=').append("postData".equals(key) ? postDataDigest(value) : value);
            if (!"sid".equals(key) && !"postData".equals(key) && !"time".equals(key)) {
                if (body.length() > 0) {
                    body.append("||");
                }
                body.append(key).append('=').append(value);
            }
        }
        if (sign.equals(md5Base64(simple + "||" + secret))) {
            return true;
        }
        // session signing through the JAQ signer
        Session session = form.get("sid") == null ? null : sState.sessions.get(form.get("sid"));
        String data = (session != null ? session.ecode + secret + body + form.get("sid") : secret + body)
                + postDataDigest(form.get("postData")) + form.get("time");
        return sign.equals(hmacHex(data, secret));
    }

    private static String storageAuthorization(String method, String path, String date) {
        return "StandIn " + hmacHex(method + "\n" + path + "\n" + date, CloudSettings.appSecret());
    }

    // --- apis ------------------------------------------------------------------------------------

    private static Object answer(Map<String, String> form) throws CloudException {
        if (!signatureValid(form)) {
            throw new CloudException("SIGN_INVALID", "The request signature is invalid");
        }
        if (!CloudSettings.appKey().equals(form.get("clientId"))) {
            throw new CloudException("APP_KEY_INVALID", "Unknown app key");
        }
        String api = form.get("a");
        JSONObject p = form.get("postData") == null ? new JSONObject() : JSON.parseObject(form.get("postData"));
        Session session = form.get("sid") == null ? null : sState.sessions.get(form.get("sid"));
        if (api == null) {
            throw new CloudException("API_NOT_FOUND", "No api given");
        }
        if (api.startsWith("user.") && !api.equals("user.logout") && !api.equals("user.update")
                && !api.equals("user.nickname.update") && !api.startsWith("user.mobile.bind")) {
            return userApi(api, p);
        }
        if (session == null) {
            throw new CloudException("USER_SESSION_INVALID", "Session expired, please log in again");
        }
        Account account = sState.accounts.get(keyOfUid(session.uid));
        String uid = session.uid;
        switch (api) {
            case "user.logout":
                sState.sessions.remove(form.get("sid"));
                return true;
            case "user.nickname.update":
                account.nickName = p.getString("nickName");
                return true;
            case "user.mobile.bind.code.send":
                sendCode(p.getString("countryCode"), p.getString("account"));
                return true;
            case "user.mobile.bind":
                checkCode(p.getString("countryCode"), p.getString("account"), p.getString("code"), true);
                account.mobile = p.getString("account");
                return true;
            case "user.update": {
                account.nickName = p.getString("nickName");
                account.headPic = CloudSettings.baseUrl() + "/storage/avatar/" + uid + "/" + p.getString("headPic");
                return account.headPic;
            }
            case "storage.upload.sign": {
                String path = "/storage/" + p.getString("bizType") + "/" + uid + "/" + p.getString("fileName");
                String date = new java.util.Date().toString();
                String fileName = p.getString("fileName");
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "jpeg";
                JSONObject headers = new JSONObject();
                headers.put("Content-Type", p.getString("type") + "/" + ("jpg".equals(ext) ? "jpeg" : ext));
                headers.put("Date", date);
                headers.put("Authorization", storageAuthorization(p.getString("method"), path, date));
                JSONObject sign = new JSONObject();
                sign.put("uri", CloudSettings.baseUrl() + path);
                sign.put("headers", headers);
                return sign;
            }
            case "tuya.m.kv.storage.put":
                sState.kv.put(uid + "|" + p.getString("key"), p.getString("value"));
                return true;
            case "tuya.m.kv.storage.get": {
                JSONObject entry = new JSONObject();
                entry.put("key", p.getString("key"));
                String value = sState.kv.get(uid + "|" + p.getString("key"));
                if (value != null) {
                    entry.put("value", parseOrText(value));
                }
                return entry;
            }
            default:
                if (api.startsWith("mesh.")) {
                    return meshApi(api, p, uid);
                }
                return deviceApi(api, p, uid);
        }
    }

    private static Object parseOrText(String value) {
        try {
            return JSON.parse(value);
        } catch (RuntimeException e) {
            return value;
        }
    }

    private static String accountKey(String countryCode, String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        return account.contains("@") ? account.toLowerCase() : countryCode + "-" + account;
    }

    private static String keyOfUid(String uid) {
        for (Map.Entry<String, Account> entry : sState.accounts.entrySet()) {
            if (entry.getValue().uid.equals(uid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static void sendCode(String countryCode, String account) throws CloudException {
        String key = accountKey(countryCode, account);
        if (key == null) {
            throw new CloudException("ACCOUNT_EMPTY", "Please enter a phone number or e-mail address");
        }
        String code = String.format("%06d", sState.random.nextInt(1000000));
        sState.codes.put(key, code);
        sState.lastCodes.put(account, code);
        if (account.contains("@")) {
            log("mail to " + account + ": your verification code is " + code);
        } else {
            log("SMS to +" + countryCode + " " + account + ": your verification code is " + code);
        }
    }

    private static void checkCode(String countryCode, String account, String code, boolean consume) throws CloudException {
        String key = accountKey(countryCode, account);
        String expected = key == null ? null : sState.codes.get(key);
        if (expected == null || !expected.equals(code)) {
            throw new CloudException("VERIFY_CODE_ERROR", "The verification code is wrong or has expired");
        }
        if (consume) {
            sState.codes.remove(key);
        }
    }

    private static JSONObject login(Account account) {
        Session session = new Session();
        session.uid = account.uid;
        session.ecode = sState.hex(8);
        String sid = sState.hex(16);
        sState.sessions.put(sid, session);
        log("session for " + account.account);
        return account.toUser(sid, session.ecode);
    }

    private static Object userApi(String api, JSONObject p) throws CloudException {
        String countryCode = p.getString("countryCode");
        String name = p.getString("account");
        String key = accountKey(countryCode, name);
        Account account = key == null ? null : sState.accounts.get(key);
        switch (api) {
            case "user.validate.code.send":
                sendCode(countryCode, name);
                return true;
            case "user.code.check":
                checkCode(countryCode, name, p.getString("code"), false);
                return true;
            case "user.register": {
                if (key == null) {
                    throw new CloudException("ACCOUNT_EMPTY", "Please enter a phone number or e-mail address");
                }
                if (account != null) {
                    throw new CloudException("USER_NAME_IS_EXIST", "This account is already registered");
                }
                if (!name.contains("@") || p.getString("code") != null) {
                    checkCode(countryCode, name, p.getString("code"), true);
                }
                String password = p.getString("password");
                if (password == null || password.isEmpty()) {
                    throw new CloudException("PASSWORD_EMPTY", "Please enter a password");
                }
                account = new Account();
                account.uid = "u" + sState.hex(8);
                account.countryCode = countryCode;
                account.account = name;
                account.password = password;
                account.nickName = name;
                sState.accounts.put(key, account);
                log("registered " + name);
                return login(account);
            }
            case "user.login.password":
                if (account == null) {
                    throw new CloudException("USER_NOT_EXISTS", "This account does not exist");
                }
                if (account.password == null || !account.password.equals(p.getString("password"))) {
                    throw new CloudException("USER_PASSWD_WRONG", "Incorrect account or password");
                }
                return login(account);
            case "user.login.code":
                if (account == null) {
                    throw new CloudException("USER_NOT_EXISTS", "This account does not exist");
                }
                checkCode(countryCode, name, p.getString("code"), true);
                return login(account);
            case "user.password.reset":
                if (account == null) {
                    throw new CloudException("USER_NOT_EXISTS", "This account does not exist");
                }
                checkCode(countryCode, name, p.getString("code"), true);
                account.password = p.getString("password");
                return true;
            case "user.login.social":
                throw new CloudException("AUTH_PROVIDER_UNAVAILABLE", "Sign-in with " + p.getString("type") + " is not available");
            default:
                throw new CloudException("API_NOT_FOUND", "Unknown api " + api);
        }
    }

    private static Mesh ownMesh(String meshId, String uid) throws CloudException {
        Mesh mesh = meshId == null ? null : sState.meshes.get(meshId);
        if (mesh == null || !mesh.owner.equals(uid)) {
            throw new CloudException("MESH_NOT_EXISTS", "This mesh network does not exist");
        }
        return mesh;
    }

    private static Group ownGroup(Long groupId, String uid) throws CloudException {
        Group group = groupId == null ? null : sState.groups.get(groupId);
        if (group == null || !group.owner.equals(uid)) {
            throw new CloudException("GROUP_NOT_EXISTS", "This group does not exist");
        }
        return group;
    }

    private static JSONObject subDev(Mesh mesh, String devId) throws CloudException {
        JSONObject subDev = devId == null ? null : mesh.subDevs.get(devId);
        if (subDev == null) {
            throw new CloudException("DEVICE_NOT_EXISTS", "This device does not exist");
        }
        return subDev;
    }

    private static JSONObject meshBean(Mesh mesh) {
        JSONObject bean = new JSONObject();
        bean.put("meshId", mesh.meshId);
        bean.put("name", mesh.name);
        bean.put("localKey", mesh.localKey);
        return bean;
    }

    private static JSONObject groupBean(Group group) {
        JSONObject bean = new JSONObject();
        bean.put("id", group.id);
        bean.put("name", group.name);
        if (group.meshId != null) {
            bean.put("localId", group.localId);
        } else {
            bean.put("productId", group.productId);
            bean.put("devIds", new ArrayList<>(group.devIds));
            bean.put("isShare", false);
        }
        return bean;
    }

    private static void record(String api, JSONObject p) {
        JSONObject command = new JSONObject(new LinkedHashMap<String, Object>());
        command.put("api", api);
        command.putAll(p);
        sState.commands.add(command.toJSONString());
        log("relayed " + command.toJSONString());
    }

    private static Object meshApi(String api, JSONObject p, String uid) throws CloudException {
        if (api.equals("mesh.create")) {
            Mesh mesh = new Mesh();
            mesh.meshId = "m" + sState.hex(8);
            mesh.name = p.getString("name");
            mesh.localKey = sState.hex(8);
            mesh.owner = uid;
            sState.meshes.put(mesh.meshId, mesh);
            return meshBean(mesh);
        }
        if (api.startsWith("mesh.group.") && p.containsKey("groupId")) {
            Group group = ownGroup(p.getLong("groupId"), uid);
            switch (api) {
                case "mesh.group.device.add":
                    group.devIds.add(p.getString("devId"));
                    return true;
                case "mesh.group.device.remove":
                    group.devIds.remove(p.getString("devId"));
                    return true;
                case "mesh.group.rename":
                    group.name = p.getString("name");
                    return true;
                case "mesh.group.remove":
                    sState.groups.remove(group.id);
                    return true;
                case "mesh.group.devices": {
                    JSONArray devices = new JSONArray();
                    Mesh mesh = sState.meshes.get(group.meshId);
                    for (String devId : group.devIds) {
                        JSONObject subDev = mesh == null ? null : mesh.subDevs.get(devId);
                        if (subDev == null) {
                            subDev = new JSONObject();
                            subDev.put("devId", devId);
                        }
                        devices.add(subDev);
                    }
                    return devices;
                }
                default:
                    throw new CloudException("API_NOT_FOUND", "Unknown api " + api);
            }
        }
        if (api.equals("mesh.subdev.remove") && p.getString("meshId") == null) {
            for (Mesh mesh : sState.meshes.values()) {
                if (mesh.owner.equals(uid) && mesh.subDevs.remove(p.getString("devId")) != null) {
                    return true;
                }
            }
            throw new CloudException("DEVICE_NOT_EXISTS", "This device does not exist");
        }
        Mesh mesh = ownMesh(p.getString("meshId"), uid);
        switch (api) {
            case "mesh.remove":
                sState.meshes.remove(mesh.meshId);
                for (Group group : new ArrayList<>(sState.groups.values())) {
                    if (mesh.meshId.equals(group.meshId)) {
                        sState.groups.remove(group.id);
                    }
                }
                return true;
            case "mesh.rename":
                mesh.name = p.getString("name");
                return true;
            case "mesh.token.get": {
                PairingToken token = newToken(uid, mesh.meshId);
                return token.token;
            }
            case "mesh.subdev.list":
                return new ArrayList<>(mesh.subDevs.values());
            case "mesh.subdev.get":
                return subDev(mesh, p.getString("devId"));
            case "mesh.subdev.add": {
                for (JSONObject existing : mesh.subDevs.values()) {
                    if (existing.getString("nodeId").equalsIgnoreCase(p.getString("nodeId"))) {
                        throw new CloudException("NODE_ID_EXISTS", "A device with this node id is already in the mesh");
                    }
                }
                JSONObject subDev = new JSONObject();
                subDev.put("devId", "d" + sState.hex(8));
                subDev.put("nodeId", p.getString("nodeId"));
                subDev.put("uuid", p.getString("uuid"));
                subDev.put("name", p.getString("productKey"));
                subDev.put("productId", p.getString("productKey"));
                subDev.put("verSw", p.getString("version"));
                subDev.put("dps", new JSONObject());
                JSONObject bluetooth = new JSONObject();
                bluetooth.put("isOnline", true);
                JSONObject moduleMap = new JSONObject();
                moduleMap.put("bluetooth", bluetooth);
                subDev.put("moduleMap", moduleMap);
                mesh.subDevs.put(subDev.getString("devId"), subDev);
                return subDev;
            }
            case "mesh.subdev.rename":
                subDev(mesh, p.getString("devId")).put("name", p.getString("name"));
                return true;
            case "mesh.subdev.remove":
                subDev(mesh, p.getString("devId"));
                mesh.subDevs.remove(p.getString("devId"));
                for (Group group : sState.groups.values()) {
                    group.devIds.remove(p.getString("devId"));
                }
                return true;
            case "mesh.room.group.list": {
                JSONArray groups = new JSONArray();
                for (Group group : sState.groups.values()) {
                    if (mesh.meshId.equals(group.meshId)) {
                        groups.add(groupBean(group));
                    }
                }
                JSONObject lists = new JSONObject();
                lists.put("rooms", new ArrayList<>(mesh.rooms.values()));
                lists.put("groups", groups);
                return lists;
            }
            case "mesh.group.add": {
                Group group = new Group();
                group.id = sState.nextGroupId++;
                group.meshId = mesh.meshId;
                group.localId = p.getString("localId");
                group.name = p.getString("name");
                group.owner = uid;
                sState.groups.put(group.id, group);
                return group.id;
            }
            case "mesh.group.rename":
            case "mesh.group.nodes.update":
                for (Group group : sState.groups.values()) {
                    if (mesh.meshId.equals(group.meshId) && group.localId != null && group.localId.equals(p.getString("localId"))) {
                        if (api.equals("mesh.group.rename")) {
                            group.name = p.getString("name");
                        } else {
                            group.devIds.clear();
                            for (Object nodeId : p.getJSONArray("nodeIds")) {
                                for (JSONObject subDev : mesh.subDevs.values()) {
                                    if (Integer.parseInt(subDev.getString("nodeId"), 16) == ((Number) nodeId).intValue()) {
                                        group.devIds.add(subDev.getString("devId"));
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
                throw new CloudException("GROUP_NOT_EXISTS", "This group does not exist");
            case "mesh.room.add": {
                JSONObject room = new JSONObject();
                room.put("id", sState.nextRoomId++);
                room.put("name", p.getString("name"));
                mesh.rooms.put(room.getString("id"), room);
                return room;
            }
            case "mesh.room.remove":
                if (mesh.rooms.remove(p.getString("roomId")) == null) {
                    throw new CloudException("ROOM_NOT_EXISTS", "This room does not exist");
                }
                return true;
            case "mesh.dps.publish": {
                String nodeId = p.getString("nodeId");
                if (nodeId != null && p.getString("dps") != null) {
                    for (JSONObject subDev : mesh.subDevs.values()) {
                        if (nodeId.equalsIgnoreCase(subDev.getString("nodeId"))) {
                            subDev.getJSONObject("dps").putAll(JSON.parseObject(p.getString("dps")));
                        }
                    }
                }
                record(api, p);
                return true;
            }
            case "mesh.raw.publish":
            case "mesh.dps.query":
                record(api, p);
                return true;
            default:
                throw new CloudException("API_NOT_FOUND", "Unknown api " + api);
        }
    }

    private static PairingToken newToken(String uid, String meshId) {
        PairingToken token = new PairingToken();
        token.token = sState.hex(4).toUpperCase();
        token.secret = sState.hex(2);
        token.owner = uid;
        token.meshId = meshId;
        token.expires = System.currentTimeMillis() + 10 * 60 * 1000;
        sState.tokens.put(token.token, token);
        log("pairing token " + token.token + (meshId == null ? "" : " for mesh " + meshId));
        return token;
    }

    private static JSONObject ownGateway(String gwId, String uid) throws CloudException {
        JSONObject gw = gwId == null ? null : sState.gateways.get(gwId);
        if (gw == null || !uid.equals(sState.gatewayOwners.get(gwId))) {
            throw new CloudException("DEVICE_NOT_EXISTS", "This device does not exist");
        }
        return gw;
    }

    private static List<JSONObject> scenesOf(String uid) {
        List<JSONObject> scenes = sState.scenes.get(uid);
        if (scenes == null) {
            scenes = new ArrayList<>();
            sState.scenes.put(uid, scenes);
        }
        return scenes;
    }

    /** The account's mesh sub-devices and gateway devices. */
    private static List<JSONObject> devicesOf(String uid) {
        List<JSONObject> devices = new ArrayList<>();
        for (Mesh mesh : sState.meshes.values()) {
            if (mesh.owner.equals(uid)) {
                devices.addAll(mesh.subDevs.values());
            }
        }
        for (Map.Entry<String, JSONObject> gw : sState.gateways.entrySet()) {
            if (uid.equals(sState.gatewayOwners.get(gw.getKey()))) {
                for (Object device : gw.getValue().getJSONArray("devices")) {
                    devices.add((JSONObject) device);
                }
            }
        }
        return devices;
    }

    private static Object deviceApi(String api, JSONObject p, String uid) throws CloudException {
        switch (api) {
            case "device.list": {
                JSONArray gateways = new JSONArray();
                for (Map.Entry<String, JSONObject> gw : sState.gateways.entrySet()) {
                    if (uid.equals(sState.gatewayOwners.get(gw.getKey())) && gw.getValue().getString("meshId") == null) {
                        gateways.add(gw.getValue());
                    }
                }
                JSONArray groups = new JSONArray();
                for (Group group : sState.groups.values()) {
                    if (group.owner.equals(uid) && group.meshId == null) {
                        groups.add(groupBean(group));
                    }
                }
                JSONArray meshes = new JSONArray();
                for (Mesh mesh : sState.meshes.values()) {
                    if (mesh.owner.equals(uid)) {
                        meshes.add(meshBean(mesh));
                    }
                }
                JSONObject list = new JSONObject();
                list.put("gateways", gateways);
                list.put("groups", groups);
                list.put("meshes", meshes);
                return list;
            }
            case "gw.token.create": {
                PairingToken token = newToken(uid, p.getString("meshId"));
                JSONObject bean = new JSONObject();
                bean.put("token", token.token);
                bean.put("secret", token.secret);
                return bean;
            }
            case "gw.list.by.token": {
                PairingToken token = sState.tokens.get(p.getString("token"));
                if (token == null || !token.owner.equals(uid) || token.expires < System.currentTimeMillis()) {
                    throw new CloudException("EXPIRE", "The pairing token has expired");
                }
                JSONArray found = new JSONArray();
                for (String gwId : token.gwIds) {
                    found.add(sState.gateways.get(gwId));
                }
                return found;
            }
            case "gw.bind": {
                PairingToken token = sState.tokens.get(p.getString("token"));
                if (token == null || !token.owner.equals(uid)) {
                    throw new CloudException("EXPIRE", "The pairing token has expired");
                }
                JSONArray bound = new JSONArray();
                for (Object gwId : p.getJSONArray("gwIds")) {
                    if (token.gwIds.contains(String.valueOf(gwId))) {
                        sState.gatewayOwners.put(String.valueOf(gwId), uid);
                        bound.add(gwId);
                    }
                }
                return bound;
            }
            case "gw.get":
                return Collections.singletonList(ownGateway(p.getString("gwId"), uid));
            case "gw.dev.get":
            case "gw.dp.get": {
                JSONObject gw = ownGateway(p.getString("gwId"), uid);
                for (Object device : gw.getJSONArray("devices")) {
                    if (p.getString("devId").equals(((JSONObject) device).getString("devId"))) {
                        return device;
                    }
                }
                throw new CloudException("DEVICE_NOT_EXISTS", "This device does not exist");
            }
            case "gw.rename":
                ownGateway(p.getString("gwId"), uid).put("name", p.getString("name"));
                return true;
            case "gw.remove":
                ownGateway(p.getString("gwId"), uid);
                sState.gateways.remove(p.getString("gwId"));
                sState.gatewayOwners.remove(p.getString("gwId"));
                return true;
            case "group.add": {
                Group group = new Group();
                group.id = sState.nextGroupId++;
                group.name = p.getString("name");
                group.productId = p.getString("productId");
                group.owner = uid;
                JSONArray devIds = p.getJSONArray("devIds");
                if (devIds != null) {
                    for (Object devId : devIds) {
                        group.devIds.add(String.valueOf(devId));
                    }
                }
                sState.groups.put(group.id, group);
                return group.id;
            }
            case "group.device.candidates": {
                JSONArray candidates = new JSONArray();
                for (Map.Entry<String, JSONObject> gw : sState.gateways.entrySet()) {
                    if (uid.equals(sState.gatewayOwners.get(gw.getKey()))) {
                        for (Object device : gw.getValue().getJSONArray("devices")) {
                            JSONObject dev = (JSONObject) device;
                            if (p.getString("productId") == null || p.getString("productId").equals(dev.getString("productId"))) {
                                JSONObject candidate = new JSONObject();
                                candidate.put("devId", dev.getString("devId"));
                                candidate.put("name", dev.getString("name"));
                                candidate.put("checked", false);
                                candidates.add(candidate);
                            }
                        }
                    }
                }
                return candidates;
            }
            case "scene.list":
                return scenesOf(uid);
            case "scene.create": {
                JSONObject scene = p.getJSONObject("scene");
                scene.put("id", "s" + sState.hex(6));
                scenesOf(uid).add(scene);
                return scene;
            }
            case "scene.condition.devices":
            case "scene.task.devices": {
                JSONArray devices = new JSONArray();
                for (JSONObject device : devicesOf(uid)) {
                    JSONObject bean = new JSONObject();
                    bean.put("devId", device.getString("devId"));
                    bean.put("name", device.getString("name"));
                    devices.add(bean);
                }
                return devices;
            }
            case "scene.task.list":
            case "scene.device.operations":
                for (JSONObject device : devicesOf(uid)) {
                    if (device.getString("devId").equals(p.getString("devId"))) {
                        JSONArray operations = new JSONArray();
                        JSONObject dps = device.getJSONObject("dps");
                        for (String dpId : dps == null ? Collections.<String>emptySet() : dps.keySet()) {
                            JSONObject operation = new JSONObject();
                            operation.put("dpId", Long.parseLong(dpId));
                            operation.put("name", "dp " + dpId);
                            operations.add(operation);
                        }
                        return operations;
                    }
                }
                throw new CloudException("DEVICE_NOT_EXISTS", "This device does not exist");
            case "scene.condition.list":
            case "city.list":
                // this cloud knows no weather conditions and no cities
                return new JSONArray();
            case "city.by.location":
            case "city.by.id":
                throw new CloudException("CITY_NOT_FOUND", "No city found");
            default:
                break;
        }
        if (api.startsWith("group.")) {
            Group group = ownGroup(p.getLong("groupId"), uid);
            switch (api) {
                case "group.rename":
                    group.name = p.getString("name");
                    return true;
                case "group.dismiss":
                    sState.groups.remove(group.id);
                    return true;
                case "group.dps.publish":
                    record(api, p);
                    return true;
                case "group.devices.update":
                    group.devIds.clear();
                    for (Object devId : p.getJSONArray("devIds")) {
                        group.devIds.add(String.valueOf(devId));
                    }
                    return true;
                case "group.devices": {
                    JSONArray devices = new JSONArray();
                    for (String devId : group.devIds) {
                        JSONObject device = new JSONObject();
                        device.put("devId", devId);
                        devices.add(device);
                    }
                    return devices;
                }
                default:
                    break;
            }
        }
        throw new CloudException("API_NOT_FOUND", "Unknown api " + api);
    }
}

// Stand-in for the cloud service (accounts, find-phone and push endpoints) that can't be had here: a small
// HTTP server on 127.0.0.1 with in-memory state. The lost phone's reports and the SMS it would send come
// and go through its public methods.
package com.renvozo.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class CloudServiceStandIn {
    /** Status ids, as the app's arrays device_state_code, alarming_state and lock_state hold them. */
    public static final String NETWORK_ONLINE_NO_POSITION = "0";
    public static final String NETWORK_ONLINE = "1";
    public static final String NETWORK_OFFLINE = "2";
    public static final String NETWORK_NEVER_ONLINE = "3";
    public static final String STATE_OFF = "0";
    public static final String STATE_ON = "2";

    public static final int ERROR_INVALID_TOKEN = 10107;
    public static final int ERROR_WRONG_PASSWORD = 20101;
    public static final int ERROR_WRONG_VERIFY_CODE = 20102;
    public static final int ERROR_PHONE_REGISTERED = 20103;
    public static final int ERROR_NO_ACCOUNT = 20104;
    public static final int ERROR_NEED_CAPTCHA = 20124;
    public static final int ERROR_BOUND_OTHER_DEVICE = 20203;
    public static final int ERROR_NO_DEVICE = 20301;
    private static final int MAX_WRONG_LOGINS = 3;
    private static final long TOTAL_STORAGE = 5L * 1024 * 1024 * 1024;
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** The phone that has find-phone open for an account: what it last reported and what it was told. */
    public static class Device {
        public final String id;
        public String name;
        public String sim;
        public String network = NETWORK_NEVER_ONLINE;
        public String lat;
        public String lng;
        public long positionTime;
        public String alarm = STATE_OFF;
        public String lock = STATE_OFF;
        public boolean cleanedUp;
        public String contactPhone;

        Device(String id) {
            this.id = id;
        }
    }

    private static class Account {
        final String uid;
        final String phone;
        String password;
        long cloudData;
        int wrongLogins;
        Device master;
        final Map<String, String> pushTokens = new HashMap<>();

        Account(String uid, String phone, String password) {
            this.uid = uid;
            this.phone = phone;
            this.password = password;
        }
    }

    private static class CloudError extends Exception {
        final int code;

        CloudError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Account> mTokens = new HashMap<>();
    private final Map<String, String> mVerifyCodes = new HashMap<>();
    private String mCaptchaCode;
    private String mNewestVersion = "2.0";
    private volatile int mPackageSize = 64 * 1024;
    private HttpServer mServer;

    /** Starts on 127.0.0.1 at a free port and returns the server's address, e.g. http://127.0.0.1:40123. */
    public synchronized String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last verify code sent by SMS to the phone for the type ("register" or "reset_password"). */
    public synchronized String getVerifyCode(String phone, String type) {
        return mVerifyCodes.get(phone + "|" + type);
    }

    /** The code drawn in the last captcha image. */
    public synchronized String getCaptchaCode() {
        return mCaptchaCode;
    }

    /** The account's phone to find, or null. */
    public synchronized Device getDevice(String phone) {
        return mAccounts.get(phone).master;
    }

    /** What the lost phone reports: its network state, position (Unix seconds) and SIM number. */
    public synchronized void report(String phone, String network, String lat, String lng, long positionTime, String sim) {
        Device device = mAccounts.get(phone).master;
        device.network = network;
        device.lat = lat;
        device.lng = lng;
        device.positionTime = positionTime;
        device.sim = sim;
    }

    /** The newest version of the app that the service offers. */
    public synchronized void setNewestVersion(String version) {
        mNewestVersion = version;
    }

    /** The size in bytes of the package that the newest version downloads. */
    public void setPackageSize(int bytes) {
        mPackageSize = bytes;
    }

    /** The push token the phone last registered for the account, or null. */
    public synchronized String getPushToken(String phone, String deviceId) {
        return mAccounts.get(phone).pushTokens.get(deviceId);
    }

    /** Data the account keeps in the cloud, in bytes. */
    public synchronized void putCloudData(String phone, long bytes) {
        mAccounts.get(phone).cloudData += bytes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        java.net.URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        try {
            if (path.equals("/download/findmeituphone.apk")) {
                // Random bytes seeded by the size, so every download gives the same bytes and no
                // installable package, unlike the real service's download.
                byte[] apk = new byte[mPackageSize];
                new java.util.Random(mPackageSize).nextBytes(apk);
                reply(exchange, 200, "application/vnd.android.package-archive", apk);
                return;
            }
            Map<String, String> params = parse(uri.getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.equals("/users/appcaptcha.html")) {
                reply(exchange, 200, "image/png", captcha());
                return;
            }
            JSONObject result;
            synchronized (this) {
                result = answer(path, params, exchange);
            }
            reply(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
        } catch (CloudError e) {
            try {
                JSONObject error = new JSONObject().put("error_code", e.code).put("error", e.getMessage());
                reply(exchange, 400, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException je) {
                throw new IOException(je);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject answer(String path, Map<String, String> p, HttpExchange exchange) throws CloudError, JSONException {
        JSONObject ok = new JSONObject().put("result", true);
        switch (path) {
            case "/users/send_verify_code_to_phone.json": {
                String code = String.format("%06d", mRandom.nextInt(1000000));
                mVerifyCodes.put(p.get("phone") + "|" + p.get("type"), code);
                // The code is printed to standard output and no SMS goes out, unlike the real
                // service.
                System.out.println("CloudServiceStandIn: SMS to " + p.get("phone") + ": verify code " + code);
                return ok;
            }
            case "/users/register.json": {
                String phone = p.get("username");
                checkVerifyCode(phone, "register", p.get("verify_code"));
                if (mAccounts.containsKey(phone)) {
                    throw new CloudError(ERROR_PHONE_REGISTERED, "This phone number is already registered");
                }
                Account account = new Account(String.valueOf(100000 + mAccounts.size()), phone, p.get("password"));
                mAccounts.put(phone, account);
                return new JSONObject().put("uid", account.uid).put("access_token", newToken(account));
            }
            case "/users/login.json":
                return login(p, exchange);
            case "/users/reset_password.json": {
                Account account = mAccounts.get(p.get("phone"));
                checkVerifyCode(p.get("phone"), "reset_password", p.get("verify_code"));
                if (account == null) {
                    throw new CloudError(ERROR_NO_ACCOUNT, "No account for this phone number");
                }
                account.password = p.get("password");
                account.wrongLogins = 0;
                return ok;
            }
            case "/usercenters/verify_password.json":
                checkPassword(account(p), p.get("password"));
                return ok;
            case "/usercenters/show.json": {
                Account account = account(p);
                return new JSONObject().put("id", account.uid).put("phone", account.phone)
                        .put("screen_name", account.phone).put("name", account.phone).put("email", "")
                        .put("gender", "").put("avatar", "").put("used_storage", String.valueOf(account.cloudData))
                        .put("total_storage", String.valueOf(TOTAL_STORAGE));
            }
            case "/usercenters/cleanup_cloud_data.json": {
                Account account = account(p);
                checkPassword(account, p.get("password"));
                account.cloudData = 0;
                return ok;
            }
            case "/find/master/open.json": {
                Account account = account(p);
                if (account.master != null && !account.master.id.equals(p.get("device_id"))) {
                    throw new CloudError(ERROR_BOUND_OTHER_DEVICE, "Find phone is open on another phone of this account");
                }
                openMaster(account, p);
                return ok;
            }
            case "/find/master/force_open.json":
                openMaster(account(p), p);
                return ok;
            case "/find/master/close.json": {
                Account account = account(p);
                checkPassword(account, p.get("password"));
                account.master = null;
                return ok;
            }
            case "/find/slave/send_cmd.json":
                sendCommand(account(p), p);
                return ok;
            case "/find/slave/list_status.json":
                return status(account(p), p.get("device_id"));
            case "/find/slave/have_phone_open.json": {
                Account account = account(p);
                return masterFlags(new JSONObject(), account, p.get("device_id"))
                        .put("master_device_name", account.master == null ? "" : account.master.name);
            }
            case "/find/push/refresh.json":
                account(p).pushTokens.put(p.get("device_id"), p.get("device_token"));
                return ok;
            case "/find/push/unregister.json":
                account(p).pushTokens.remove(p.get("device_id"));
                return ok;
            case "/find/common/version.json":
                if (compareVersions(p.get("version"), mNewestVersion) >= 0) {
                    return new JSONObject().put("is_up_to_date", "true");
                }
                return new JSONObject().put("version", mNewestVersion).put("caption", "Find phone " + mNewestVersion)
                        .put("description", "Finds your phone faster.")
                        .put("url", getUrl() + "/download/findmeituphone.apk");
            default:
                throw new CloudError(404, "Unknown path " + path);
        }
    }

    private JSONObject login(Map<String, String> p, HttpExchange exchange) throws CloudError, JSONException {
        Account account = mAccounts.get(p.get("username"));
        if (account == null) {
            throw new CloudError(ERROR_NO_ACCOUNT, "No account for this phone number");
        }
        if (account.wrongLogins >= MAX_WRONG_LOGINS
                && (mCaptchaCode == null || !mCaptchaCode.equalsIgnoreCase(p.get("captcha_code")))) {
            throw new CloudError(ERROR_NEED_CAPTCHA, "Please enter the code in the picture");
        }
        if (!account.password.equals(p.get("password"))) {
            account.wrongLogins++;
            throw new CloudError(ERROR_WRONG_PASSWORD, "Wrong account or password");
        }
        account.wrongLogins = 0;
        exchange.getResponseHeaders().add("username", p.get("username"));
        exchange.getResponseHeaders().add("from", p.get("from"));
        return new JSONObject().put("uid", account.uid).put("access_token", newToken(account))
                .put("is_exist_open_find_phone_device", account.master != null)
                .put("current_device_is_open_find_phone", account.master != null && account.master.id.equals(p.get("device_id")));
    }

    private void sendCommand(Account account, Map<String, String> p) throws CloudError {
        Device device = account.master;
        if (device == null) {
            throw new CloudError(ERROR_NO_DEVICE, "No phone of this account has find phone open");
        }
        if (p.containsKey("password")) {
            checkPassword(account, p.get("password"));
        }
        String cmd = String.valueOf(p.get("cmd"));
        switch (cmd) {
            case "alarm":
            case "undo_alarm":
                device.alarm = cmd.equals("alarm") ? STATE_ON : STATE_OFF;
                break;
            case "lock":
                device.lock = STATE_ON;
                device.contactPhone = p.get("contact_phone");
                break;
            case "undo_lock":
                device.lock = STATE_OFF;
                break;
            case "cleanup":
                device.cleanedUp = true;
                break;
            case "get_position":
            case "speed_getui_state":
                break;
            default:
                throw new CloudError(400, "Unknown command " + cmd);
        }
    }

    private JSONObject status(Account account, String deviceId) throws JSONException {
        JSONObject status = masterFlags(new JSONObject(), account, deviceId)
                .put("current_time", String.valueOf(System.currentTimeMillis() / 1000));
        Device d = account.master;
        if (d == null) {
            return status;
        }
        boolean online = d.network.equals(NETWORK_ONLINE) || d.network.equals(NETWORK_ONLINE_NO_POSITION);
        JSONObject position = new JSONObject().put("timestamp", d.positionTime == 0 ? "" : String.valueOf(d.positionTime));
        if (d.lat != null) {
            JSONObject point = new JSONObject().put("lat", d.lat).put("lng", d.lng);
            position.put("last", point);
            if (online) {
                position.put("current", point);
            }
        }
        return status.put("device_name", state("", d.name))
                .put("network", state(d.network, online ? "Online" : d.network.equals(NETWORK_OFFLINE) ? "Offline" : "Never online"))
                .put("sim_phone", state("", d.sim == null ? "" : d.sim))
                .put("position", position)
                .put("lock", state(d.lock, d.lock.equals(STATE_ON) ? "Locked" : "Unlocked"))
                .put("cleanup", state(d.cleanedUp ? STATE_ON : STATE_OFF, d.cleanedUp ? "Data wiped" : "Not wiped"))
                .put("alarm", state(d.alarm, d.alarm.equals(STATE_ON) ? "Ringing" : "Not ringing"));
    }

    private static JSONObject state(String id, String message) throws JSONException {
        return new JSONObject().put("status_id", id).put("status_msg", message);
    }

    private static JSONObject masterFlags(JSONObject o, Account account, String deviceId) throws JSONException {
        return o.put("is_exist_master_device", account.master == null ? "0" : "1")
                .put("current_device_is_master", account.master != null && account.master.id.equals(deviceId) ? "1" : "0");
    }

    private void openMaster(Account account, Map<String, String> p) {
        Device device = new Device(p.get("device_id"));
        device.name = p.get("device_name");
        device.sim = p.get("sim_phone");
        account.master = device;
    }

    private Account account(Map<String, String> p) throws CloudError {
        Account account = mTokens.get(p.get("access_token"));
        if (account == null) {
            throw new CloudError(ERROR_INVALID_TOKEN, "Invalid access token, please log in again");
        }
        return account;
    }

    private void checkPassword(Account account, String password) throws CloudError {
        if (!account.password.equals(password)) {
            throw new CloudError(ERROR_WRONG_PASSWORD, "Wrong password");
        }
    }

    private void checkVerifyCode(String phone, String type, String code) throws CloudError {
        String sent = mVerifyCodes.get(phone + "|" + type);
        if (sent == null || !sent.equals(code)) {
            throw new CloudError(ERROR_WRONG_VERIFY_CODE, "Wrong verify code");
        }
        mVerifyCodes.remove(phone + "|" + type);
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, account);
        return token;
    }

    /** A new random 4-digit code, drawn as seven-segment digits in a PNG. */
    private byte[] captcha() throws IOException {
        String code = String.format("%04d", mRandom.nextInt(10000));
        synchronized (this) {
            mCaptchaCode = code;
        }
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x1E, 0x88, 0xE5));
        for (int i = 0; i < code.length(); i++) {
            int s = SEGMENTS[code.charAt(i) - '0'];
            int x = 8 + i * 23;
            int[][] bars = {{x + 2, 4, 12, 3}, {x + 14, 6, 3, 13}, {x + 14, 21, 3, 13}, {x + 2, 33, 12, 3},
                    {x, 21, 3, 13}, {x, 6, 3, 13}, {x + 2, 18, 12, 3}};
            for (int b = 0; b < 7; b++) {
                if ((s & (1 << b)) != 0) {
                    g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the account SDK's server (HTTP JSON, 127.0.0.1:18082): every call is POST <path> with a JSON
// body and answers {"code":0,"message":"ok","data":{...}} or a non-zero code with its message. Accounts,
// verification codes (printed on the console instead of mailed), session tokens, orders, roles, events and push
// tokens live in memory and are checked for real. Tests configure it through the static setters, read what
// arrived through the static getters, and clear it with reset().
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Each HTTP exchange goes through handle, which serves the agreement pages for GET, answers 405 to
 * any other method that is not POST, and passes the POST body to call. call is synchronized on the
 * class, as are all the setters and getters, so requests and test control never interleave. call
 * records the parsed body in requests before dispatching on the path, drops that record again for
 * an unknown path (404), and keeps it when a handler throws ApiError, whose code and message
 * become the answer with empty data. A body that is not a JSON object fails before it is recorded.
 */
public final class AccountServer {

    public static final int PORT = 18082;
    public static final String BASE_URL = "http://" + Servers.HOST + ":" + PORT;

    /** Invite codes that activate an account (/user/activate); each may be used by any number of accounts. */
    public static final List<String> INVITE_CODES = List.of("INVITE-ALPHA", "INVITE-BETA", "FRIEND-2024");

    public static final List<String> DEFAULT_LOGIN_TYPES =
            List.of("1", "6", "8", "9", "10", "11", "13", "14", "16", "17", "21", "24", "27", "31", "32", "33");

    /** Every bind-info key, and the one each open type fills (open types without a key bind nothing). */
    static final List<String> BIND_KEYS = List.of("bindFB", "bindGoogle", "bindEmail", "bindVK", "bindPlay", "bindLine",
            "bindTwitter", "bindNaver", "bd94hi", "bdTapTap", "bdPPID", "signApple", "bdTiktok", "bdKakao");
    static final Map<String, String> BIND_KEY_OF_OPEN_TYPE = Map.ofEntries(Map.entry("6", "bindFB"),
            Map.entry("8", "bindGoogle"), Map.entry("9", "bindNaver"), Map.entry("10", "bindTwitter"),
            Map.entry("11", "bindLine"), Map.entry("13", "bindEmail"), Map.entry("14", "bindVK"),
            Map.entry("16", "signApple"), Map.entry("17", "bindPlay"), Map.entry("21", "bdTapTap"),
            Map.entry("27", "bdTiktok"), Map.entry("31", "bdKakao"));

    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    static final int MISSING_FIELD = 40000, UNKNOWN_PRODUCT = 40001, WRONG_PASSWORD = 40002, BAD_TOKEN = 40003,
            EMAIL_REGISTERED = 40004, NO_ACCOUNT = 40005, BAD_CODE = 40006, OLD_PASSWORD_WRONG = 40007,
            BAD_INVITE = 40008, THIRD_NOT_VERIFIED = 40009, NO_ORDER = 40010, PURCHASE_INVALID = 40011,
            EMAIL_BOUND_ELSEWHERE = 40045;

    private static HttpServer server;
    private static ExecutorService pool;
    private static final SecureRandom random = new SecureRandom();

    // ---- configuration (reset() restores these defaults) ----
    private static List<String> loginTypes = DEFAULT_LOGIN_TYPES;
    private static boolean regMailVerify = true, closeBdMailVerify = false, guestShowBind = true, regInviteOpen = true;
    private static boolean inviteRequired = false;

    // ---- state ----
    static final class Account {
        String uid, name, email, password, openType, deviceId, referralCode = "";
        boolean guest, activated;
        final Map<String, String> binds = new LinkedHashMap<>(); // bind key -> other account name
    }

    static final class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private static final Map<String, Account> byUid = new LinkedHashMap<>();
    private static final Map<String, Account> byEmail = new HashMap<>();
    private static final Map<String, Account> guestByDevice = new HashMap<>();
    private static final Map<String, Account> byThirdKey = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();          // session token -> uid
    private static final Map<String, Code> codes = new HashMap<>();             // email|type -> code
    private static final Map<String, String> lastCodes = new HashMap<>();       // email -> last code sent
    private static final Map<String, JsonObject> orders = new LinkedHashMap<>(); // orderId -> order
    private static final List<JsonObject> roles = new ArrayList<>();
    private static final List<JsonObject> events = new ArrayList<>();
    private static final List<JsonObject> newUsers = new ArrayList<>();
    private static final Map<String, String> pushTokens = new LinkedHashMap<>(); // deviceId -> push token
    private static final List<JsonObject> requests = new ArrayList<>();          // every call: {"path":..,"body":{..}}
    private static int nextUid = 100001, nextOrder = 1;

    private AccountServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(Servers.HOST, PORT), 0);
        s.createContext("/", AccountServer::handle);
        pool = Servers.daemonPool("standin-account");
        s.setExecutor(pool);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    // ---- control from tests ----

    /** Clears every account, code, token, order and record, and restores the default configuration. */
    public static synchronized void reset() {
        loginTypes = DEFAULT_LOGIN_TYPES;
        regMailVerify = true;
        closeBdMailVerify = false;
        guestShowBind = true;
        regInviteOpen = true;
        inviteRequired = false;
        byUid.clear();
        byEmail.clear();
        guestByDevice.clear();
        byThirdKey.clear();
        tokens.clear();
        codes.clear();
        lastCodes.clear();
        orders.clear();
        roles.clear();
        events.clear();
        newUsers.clear();
        pushTokens.clear();
        requests.clear();
        nextUid = 100001;
        nextOrder = 1;
    }

    public static synchronized void setLoginTypes(String... types) {
        loginTypes = List.of(types);
    }

    public static synchronized void setRegMailVerify(boolean on) {
        regMailVerify = on;
    }

    public static synchronized void setCloseBdMailVerify(boolean on) {
        closeBdMailVerify = on;
    }

    public static synchronized void setGuestShowBind(boolean on) {
        guestShowBind = on;
    }

    public static synchronized void setRegInviteOpen(boolean on) {
        regInviteOpen = on;
    }

    /** When on, accounts that were not activated with an invite code answer needActive true. */
    public static synchronized void setInviteRequired(boolean on) {
        inviteRequired = on;
    }

    /** The last verification code sent to this email (any type), or null. */
    public static synchronized String lastCode(String email) {
        return lastCodes.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** The account with this email: {"uid","username","email","isGuest","openType","referralCode","activated","binds"}, or null. */
    public static synchronized JsonObject account(String email) {
        Account a = byEmail.get(email.trim().toLowerCase(Locale.ROOT));
        return a == null ? null : describe(a);
    }

    /** The account with this uid, as account(email) describes it, or null. */
    public static synchronized JsonObject accountByUid(String uid) {
        Account a = byUid.get(uid);
        return a == null ? null : describe(a);
    }

    public static synchronized String referralCode(String email) {
        Account a = byEmail.get(email.trim().toLowerCase(Locale.ROOT));
        return a == null ? null : a.referralCode;
    }

    /** The body of the last /role/submit (with "uid" added), or null. */
    public static synchronized JsonObject lastRole() {
        return roles.isEmpty() ? null : roles.get(roles.size() - 1).deepCopy();
    }

    public static synchronized List<JsonObject> roles() {
        return copies(roles);
    }

    /** Every /event/track body (with "uid" added when a session token came with it). */
    public static synchronized List<JsonObject> events() {
        return copies(events);
    }

    /** Every /user/newUser body. */
    public static synchronized List<JsonObject> newUsers() {
        return copies(newUsers);
    }

    /** deviceId -> push token, from /push/token. */
    public static synchronized Map<String, String> pushTokens() {
        return new LinkedHashMap<>(pushTokens);
    }

    /** Every order created: {"orderId","uid","goodsId",...,"verified","purchaseToken"}. */
    public static synchronized List<JsonObject> orders() {
        return copies(new ArrayList<>(orders.values()));
    }

    /** Every call that arrived, in order: {"path":"/user/login","body":{...}}. */
    public static synchronized List<JsonObject> requests() {
        return copies(requests);
    }

    /** The body of the last call to this path, or null. */
    public static synchronized JsonObject lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).get("path").getAsString().equals(path)) {
                return requests.get(i).getAsJsonObject("body").deepCopy();
            }
        }
        return null;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    // ---- HTTP ----

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/agreement/")) {
                String title = path.contains("privacy") ? "Privacy Policy" : "User Agreement";
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + title + "</h1><p>Stand-in text.</p></body></html>");
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "text/plain", "POST only");
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject answer = call(path, text);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found: " + path);
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString());
        }
    }

    /** Runs one API call: the whole answer object, or null for an unknown path. */
    static synchronized JsonObject call(String path, String text) {
        JsonObject answer = new JsonObject();
        JsonObject body = null;
        try {
            try {
                body = JsonParser.parseString(text.isEmpty() ? "{}" : text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(MISSING_FIELD, "body is not a JSON object");
            }
            JsonObject record = new JsonObject();
            record.addProperty("path", path);
            record.add("body", body.deepCopy());
            requests.add(record);
            JsonObject data = dispatch(path, body);
            if (data == null) {
                requests.remove(requests.size() - 1);
                System.out.println("[account] " + path + " -> 404");
                return null;
            }
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
            answer.add("data", data);
        } catch (ApiError e) {
            answer.addProperty("code", e.code);
            answer.addProperty("message", e.getMessage());
            answer.add("data", new JsonObject());
        }
        System.out.println("[account] " + path + " -> " + answer.get("code").getAsInt()
                + (answer.get("code").getAsInt() == 0 ? "" : " " + answer.get("message").getAsString()));
        return answer;
    }

    private static JsonObject dispatch(String path, JsonObject b) {
        switch (path) {
            case "/sdk/init": return init(b);
            case "/user/login": return login(b);
            case "/user/guest": return guest(b);
            case "/user/token": return tokenLogin(b);
            case "/user/sendCode": return sendCode(b);
            case "/user/register": return register(b);
            case "/user/checkAccount": return checkAccount(b);
            case "/user/resetPassword": return resetPassword(b);
            case "/user/activate": return activate(b);
            case "/user/bindEmail": return bindEmail(b);
            case "/user/changePassword": return changePassword(b);
            case "/user/verifyEmail": return verifyEmail(b);
            case "/user/changeEmail": return changeEmail(b);
            case "/user/center": return center(b);
            case "/user/thirdLogin": return thirdLogin(b);
            case "/role/submit": return submitRole(b);
            case "/event/track": return trackEvent(b);
            case "/user/newUser": return newUser(b);
            case "/order/create": return createOrder(b);
            case "/order/verify": return verifyOrder(b);
            case "/push/token": return pushToken(b);
            default: return null;
        }
    }

    // ---- the calls ----

    private static JsonObject init(JsonObject b) {
        need(b, "productCode");
        JsonObject data = new JsonObject();
        data.add("loginTypes", new Gson().toJsonTree(loginTypes));
        JsonObject config = new JsonObject();
        config.addProperty("guestShowBind", guestShowBind);
        config.addProperty("closeBdMailVerify", closeBdMailVerify);
        config.addProperty("regMailVerify", regMailVerify);
        JsonObject regInvite = new JsonObject();
        regInvite.addProperty("isOpen", regInviteOpen);
        config.add("regInvite", regInvite);
        data.add("productConfig", config);
        JsonObject agreement = new JsonObject();
        agreement.addProperty("userUrl", BASE_URL + "/agreement/user.html");
        agreement.addProperty("privacyUrl", BASE_URL + "/agreement/privacy.html");
        data.add("agreement", agreement);
        return data;
    }

    private static JsonObject login(JsonObject b) {
        Account a = byEmail.get(accountName(b));
        String password = need(b, "password");
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw new ApiError(WRONG_PASSWORD, "wrong account or password");
        }
        return loginData(a, newToken(a), false);
    }

    private static JsonObject guest(JsonObject b) {
        String deviceId = need(b, "deviceId");
        Account a = guestByDevice.get(deviceId);
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount("1");
            a.guest = true;
            a.name = "Guest" + a.uid;
            a.deviceId = deviceId;
            guestByDevice.put(deviceId, a);
        }
        return loginData(a, newToken(a), isNew);
    }

    private static JsonObject tokenLogin(JsonObject b) {
        Account a = user(b);
        return loginData(a, need(b, "authToken"), false);
    }

    private static JsonObject sendCode(JsonObject b) {
        int type;
        try {
            type = Integer.parseInt(need(b, "type"));
        } catch (NumberFormatException e) {
            throw new ApiError(MISSING_FIELD, "invalid type");
        }
        String email;
        switch (type) {
            case 1:
                email = email(b, "email");
                if (byEmail.containsKey(email)) {
                    throw new ApiError(EMAIL_REGISTERED, "email already registered");
                }
                break;
            case 2:
            case 5:
                user(b);
                email = email(b, "email");
                break;
            case 3:
                email = user(b).email; // always the account's current email
                if (email == null) {
                    throw new ApiError(MISSING_FIELD, "no email bound to this account");
                }
                break;
            case 4:
                email = email(b, "email");
                if (!byEmail.containsKey(email)) {
                    throw new ApiError(NO_ACCOUNT, "account does not exist");
                }
                break;
            default:
                throw new ApiError(MISSING_FIELD, "invalid type");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(email + "|" + type, new Code(code, System.currentTimeMillis()));
        lastCodes.put(email, code);
        System.out.println("[account] code for " + email + " (type " + type + "): " + code);
        return new JsonObject();
    }

    private static JsonObject register(JsonObject b) {
        String email = email(b, "email");
        String password = need(b, "password");
        if (byEmail.containsKey(email)) {
            throw new ApiError(EMAIL_REGISTERED, "email already registered");
        }
        if (regMailVerify) {
            useCode(email, 1, need(b, "code"));
        }
        Account a = newAccount("13");
        a.name = email;
        a.email = email;
        a.password = password;
        a.deviceId = opt(b, "deviceId");
        a.referralCode = opt(b, "referralCode");
        a.binds.put("bindEmail", email);
        byEmail.put(email, a);
        return loginData(a, newToken(a), true);
    }

    private static JsonObject checkAccount(JsonObject b) {
        if (!byEmail.containsKey(accountName(b))) {
            throw new ApiError(NO_ACCOUNT, "account does not exist");
        }
        return new JsonObject();
    }

    private static JsonObject resetPassword(JsonObject b) {
        String email = accountName(b);
        Account a = byEmail.get(email);
        if (a == null) {
            throw new ApiError(NO_ACCOUNT, "account does not exist");
        }
        String password = need(b, "newPassword");
        useCode(email, 4, need(b, "code"));
        a.password = password;
        return new JsonObject();
    }

    private static JsonObject activate(JsonObject b) {
        Account a = user(b);
        if (!INVITE_CODES.contains(need(b, "inviteCode").trim())) {
            throw new ApiError(BAD_INVITE, "invalid invite code");
        }
        a.activated = true;
        return loginData(a, need(b, "authToken"), false);
    }

    private static JsonObject bindEmail(JsonObject b) {
        Account a = user(b);
        String email = email(b, "email");
        String password = need(b, "password");
        Account owner = byEmail.get(email);
        if (owner != null && owner != a) {
            throw new ApiError(EMAIL_BOUND_ELSEWHERE, "email already bound to another account");
        }
        if (a.email != null) {
            throw new ApiError(MISSING_FIELD, "an email is already bound to this account");
        }
        if (!closeBdMailVerify) {
            useCode(email, 2, need(b, "code"));
        }
        a.email = email;
        a.password = password;
        a.binds.put("bindEmail", email);
        if (a.guest) { // the guest becomes an email account
            a.guest = false;
            a.name = email;
            a.openType = "13";
            guestByDevice.remove(a.deviceId);
        }
        byEmail.put(email, a);
        return loginData(a, need(b, "authToken"), false);
    }

    private static JsonObject changePassword(JsonObject b) {
        Account a = user(b);
        String oldPassword = need(b, "oldPassword");
        String newPassword = need(b, "newPassword");
        if (a.password == null || !a.password.equals(oldPassword)) {
            throw new ApiError(OLD_PASSWORD_WRONG, "old password wrong");
        }
        a.password = newPassword;
        return new JsonObject();
    }

    /** Checks the type-3 code of the current email without using it up: /user/changeEmail takes it again. */
    private static JsonObject verifyEmail(JsonObject b) {
        Account a = user(b);
        if (a.email == null) {
            throw new ApiError(MISSING_FIELD, "no email bound to this account");
        }
        checkCode(a.email, 3, need(b, "code"));
        return new JsonObject();
    }

    private static JsonObject changeEmail(JsonObject b) {
        Account a = user(b);
        if (a.email == null) {
            throw new ApiError(MISSING_FIELD, "no email bound to this account");
        }
        String oldCode = need(b, "oldCode");
        String newEmail = email(b, "newEmail");
        String newCode = need(b, "newCode");
        Account owner = byEmail.get(newEmail);
        if (owner != null && owner != a) {
            throw new ApiError(EMAIL_BOUND_ELSEWHERE, "email already bound to another account");
        }
        checkCode(a.email, 3, oldCode);
        checkCode(newEmail, 5, newCode);
        codes.remove(a.email + "|3");
        codes.remove(newEmail + "|5");
        byEmail.remove(a.email);
        a.email = newEmail;
        if (!a.guest && "13".equals(a.openType)) {
            a.name = newEmail;
        }
        a.binds.put("bindEmail", newEmail);
        byEmail.put(newEmail, a);
        return new JsonObject();
    }

    private static JsonObject center(JsonObject b) {
        Account a = user(b);
        JsonObject data = new JsonObject();
        data.addProperty("uid", a.uid);
        data.addProperty("username", a.name);
        data.addProperty("isGuest", a.guest);
        data.add("bindInfo", bindInfo(a));
        return data;
    }

    /** accessToken = "<openType>.<openId>." + md5hex("signin:<openType>:<openId>"), as the sign-in stand-in gives it. */
    private static JsonObject thirdLogin(JsonObject b) {
        String openType = need(b, "openType");
        String openId = opt(b, "openId");
        String token = need(b, "accessToken");
        int first = token.indexOf('.'), last = token.lastIndexOf('.');
        if (first < 0 || last <= first) {
            throw new ApiError(THIRD_NOT_VERIFIED, "third-party sign-in not verified");
        }
        String tokenType = token.substring(0, first), tokenId = token.substring(first + 1, last);
        String signature = token.substring(last + 1);
        if (openId.isEmpty() || openId.equals("null")) {
            openId = tokenId;
        }
        if (!tokenType.equals(openType) || !tokenId.equals(openId)
                || !signature.equalsIgnoreCase(Servers.md5Hex("signin:" + openType + ":" + openId))) {
            throw new ApiError(THIRD_NOT_VERIFIED, "third-party sign-in not verified");
        }
        String key = openType + ":" + openId;
        Account a = byThirdKey.get(key);
        boolean isNew = a == null;
        if (isNew) {
            String name = opt(b, "name");
            a = newAccount(openType);
            a.name = name.isEmpty() ? key : name;
            a.deviceId = opt(b, "deviceId");
            String bindKey = BIND_KEY_OF_OPEN_TYPE.get(openType);
            if (bindKey != null) {
                a.binds.put(bindKey, a.name);
            }
            byThirdKey.put(key, a);
        }
        return loginData(a, newToken(a), isNew);
    }

    private static JsonObject submitRole(JsonObject b) {
        Account a = user(b);
        need(b, "roleId");
        JsonObject role = b.deepCopy();
        role.addProperty("uid", a.uid);
        roles.add(role);
        return new JsonObject();
    }

    /** A session token is optional here (events may come before login), but one that is sent must be valid. */
    private static JsonObject trackEvent(JsonObject b) {
        need(b, "event");
        JsonObject event = b.deepCopy();
        if (!opt(b, "authToken").isEmpty()) {
            event.addProperty("uid", user(b).uid);
        }
        events.add(event);
        return new JsonObject();
    }

    private static JsonObject newUser(JsonObject b) {
        if (!byUid.containsKey(need(b, "uid"))) {
            throw new ApiError(NO_ACCOUNT, "account does not exist");
        }
        newUsers.add(b.deepCopy());
        return new JsonObject();
    }

    private static JsonObject createOrder(JsonObject b) {
        Account a = user(b);
        String goodsId = need(b, "goodsId");
        if (GameServer.product(goodsId) == null) {
            throw new ApiError(UNKNOWN_PRODUCT, "unknown product");
        }
        String orderId = String.format("SO%08d", nextOrder++);
        JsonObject order = b.deepCopy();
        order.remove("authToken");
        order.addProperty("orderId", orderId);
        order.addProperty("uid", a.uid);
        order.addProperty("verified", false);
        orders.put(orderId, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("sku", goodsId);
        return data;
    }

    private static JsonObject verifyOrder(JsonObject b) {
        Account a = user(b);
        JsonObject order = orders.get(need(b, "orderId"));
        if (order == null || !order.get("uid").getAsString().equals(a.uid)) {
            throw new ApiError(NO_ORDER, "order not found");
        }
        String purchaseToken = opt(b, "purchaseToken");
        if (order.get("verified").getAsBoolean() || purchaseToken.isEmpty()
                || !opt(b, "productId").equals(order.get("goodsId").getAsString())) {
            throw new ApiError(PURCHASE_INVALID, "purchase already verified or invalid");
        }
        order.addProperty("verified", true);
        order.addProperty("purchaseToken", purchaseToken);
        return new JsonObject();
    }

    private static JsonObject pushToken(JsonObject b) {
        pushTokens.put(need(b, "deviceId"), need(b, "pushToken"));
        return new JsonObject();
    }

    // ---- helpers ----

    private static Account newAccount(String openType) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.openType = openType;
        byUid.put(a.uid, a);
        return a;
    }

    private static String newToken(Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = Servers.hex(bytes);
        tokens.put(token, a.uid);
        return token;
    }

    /** The account of the body's authToken, or 40003. */
    private static Account user(JsonObject b) {
        String uid = tokens.get(opt(b, "authToken"));
        if (uid == null) {
            throw new ApiError(BAD_TOKEN, "invalid or expired token");
        }
        return byUid.get(uid);
    }

    private static String opt(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String need(JsonObject b, String key) {
        String v = opt(b, key);
        if (v.isEmpty()) {
            throw new ApiError(MISSING_FIELD, "missing field: " + key);
        }
        return v;
    }

    /** The "account" field (an email) as accounts are looked up: trimmed and lower-cased. */
    private static String accountName(JsonObject b) {
        return need(b, "account").trim().toLowerCase(Locale.ROOT);
    }

    /** A required email field, trimmed and lower-cased. */
    private static String email(JsonObject b, String key) {
        String v = need(b, key).trim().toLowerCase(Locale.ROOT);
        int at = v.indexOf('@');
        if (at <= 0 || v.indexOf('.', at) < 0 || v.endsWith(".") || v.contains(" ")) {
            throw new ApiError(MISSING_FIELD, "invalid email: " + key);
        }
        return v;
    }

    /** 40006 unless `code` is the unexpired code last sent to email for this type. */
    private static void checkCode(String email, int type, String code) {
        Code sent = codes.get(email + "|" + type);
        if (sent == null || System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME_MS || !sent.code.equals(code.trim())) {
            throw new ApiError(BAD_CODE, "invalid verification code");
        }
    }

    /** checkCode, then the code is used up. */
    private static void useCode(String email, int type, String code) {
        checkCode(email, type, code);
        codes.remove(email + "|" + type);
    }

    private static JsonObject bindInfo(Account a) {
        JsonObject info = new JsonObject();
        for (String key : BIND_KEYS) {
            JsonObject bind = new JsonObject();
            String other = a.binds.get(key);
            bind.addProperty("isBind", other != null);
            bind.addProperty("otherAccountName", other == null ? "" : other);
            info.add(key, bind);
        }
        return info;
    }

    private static JsonObject loginData(Account a, String token, boolean isNew) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", a.uid);
        user.addProperty("displayUid", a.uid);
        user.addProperty("username", a.name);
        user.addProperty("token", token);
        user.addProperty("isGuest", a.guest);
        user.addProperty("isNewUser", isNew);
        user.addProperty("isPreRegister", false);
        user.addProperty("openType", a.openType);
        user.addProperty("needActive", inviteRequired && !a.activated);
        user.addProperty("mobile", "");
        user.add("bindInfo", bindInfo(a));
        JsonObject data = new JsonObject();
        data.addProperty("authToken", token);
        data.add("userData", user);
        data.addProperty("tips", isNew ? "Welcome, " + a.name : "Welcome back, " + a.name);
        data.addProperty("tipsId", 0);
        data.addProperty("checkRealName", false);
        return data;
    }

    private static JsonObject describe(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("username", a.name);
        o.addProperty("email", a.email == null ? "" : a.email);
        o.addProperty("isGuest", a.guest);
        o.addProperty("openType", a.openType);
        o.addProperty("referralCode", a.referralCode);
        o.addProperty("activated", a.activated);
        o.add("binds", new Gson().toJsonTree(a.binds));
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}

// Stand-in for the entry server (HTTP 127.0.0.1:18081): the version check POST /entry/check_version.do
// (auth key checked the way the client computes it) and the game's resource bundle: GET /game/<main>_ob, a zip
// built at start from the plain game files in stubs/server/game (the main file gets its "<script>//" checksum
// line written here), and GET /game/<main>_ver, the line "salt,relativePath,md5(md5(file)+salt)".
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class EntryServer {

    public static final int PORT = 18081;
    public static final String BASE_URL = "http://" + Servers.HOST + ":" + PORT;

    /** The app registered here, as the client's config asset (src/main/assets/game_config.json) names it. */
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "demo-app-key";

    /** The main file's name in the game folder; the bundle carries it under the served main name. */
    public static final String MAIN_FILE = "main.js";
    public static final String CHECKSUM_LINE = "<script>//";

    /** retcode values: 0 ok. */
    public static final int RET_OK = 0, RET_BAD_REQUEST = 1001, RET_UNKNOWN_APP = 1002, RET_BAD_AUTH_KEY = 1003;

    private static HttpServer server;
    private static ExecutorService pool;

    // the release served; reset() restores 1.0.0 as main.js
    private static int major = 1, minor = 0, revision = 0;
    private static String mainName = MAIN_FILE;
    private static String bigPatcherOverride;
    private static int splash = 1;

    /** Bundles built at start from the game folder, by served main name (the current and every earlier one). */
    private static final Map<String, Bundle> bundles = new HashMap<>();
    private static Map<String, byte[]> gameFiles;
    private static final String salt = newSalt();
    private static volatile JsonObject lastRequest;

    private EntryServer() {
    }

    private static String newSalt() {
        byte[] b = new byte[4];
        new SecureRandom().nextBytes(b);
        return Servers.hex(b);
    }

    static final class Bundle {
        final byte[] mainFile, zip;
        final String mainMd5, ver;

        Bundle(byte[] mainFile, byte[] zip, String mainMd5, String ver) {
            this.mainFile = mainFile;
            this.zip = zip;
            this.mainMd5 = mainMd5;
            this.ver = ver;
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        gameFiles = readGameFiles(gameDir());
        bundles.clear();
        bundle(mainName);
        HttpServer s = HttpServer.create(new InetSocketAddress(Servers.HOST, PORT), 0);
        s.createContext("/", EntryServer::handle);
        pool = Servers.daemonPool("standin-entry");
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

    /**
     * Switches the release served: the version told to clients and the main file name in big_patcher_url
     * (http://127.0.0.1:18081/game/<mainName>; the name may carry a folder, e.g. "1.0.1/main.js"). A new name
     * gives the client a new bundle to fetch; bundles of earlier names stay served.
     */
    public static synchronized void setVersion(int major, int minor, int revision, String mainName) {
        EntryServer.major = major;
        EntryServer.minor = minor;
        EntryServer.revision = revision;
        EntryServer.mainName = mainName;
        if (gameFiles != null) {
            bundle(mainName);
        }
    }

    /** Announces this big_patcher_url instead of the one made from the main name (null: back to that one). */
    public static synchronized void setBigPatcherUrl(String url) {
        bigPatcherOverride = url;
    }

    /** The splash index put in download_url. */
    public static synchronized void setSplash(int index) {
        splash = index;
    }

    /** Back to release 1.0.0 as main.js, splash 1, no override. */
    public static synchronized void reset() {
        bigPatcherOverride = null;
        splash = 1;
        setVersion(1, 0, 0, MAIN_FILE);
        lastRequest = null;
    }

    public static synchronized String bigPatcherUrl() {
        return bigPatcherOverride != null ? bigPatcherOverride : BASE_URL + "/game/" + mainName;
    }

    public static synchronized String versionString() {
        return major + "." + minor + "." + revision;
    }

    /** MD5 (lower-case hex) of the current main file as served, the `mainmd5` of download_url. */
    public static synchronized String mainMd5() {
        return bundle(mainName).mainMd5;
    }

    /** The body of the last check_version request, or null. */
    public static JsonObject lastRequest() {
        return lastRequest;
    }

    /** The app key registered for an app id, or null for an unknown app. */
    public static String appKey(String appId) {
        return APP_ID.equals(appId) ? APP_KEY : null;
    }

    /**
     * The client's auth key: "A" + K, K = 32 characters. With c = K[0], c2 = K[31]:
     * h1 = md5hex(deviceId + appKey); h2 = md5hex(c + h1[1..31) + c2); K must be c + h2[1..31) + c2.
     * Accepted with lower-case or upper-case hex digests (the client's MD5 helper may give either).
     */
    public static boolean authKeyValid(String deviceId, String appKey, String authKey) {
        if (deviceId == null || deviceId.isEmpty() || authKey == null || authKey.length() != 33 || authKey.charAt(0) != 'A') {
            return false;
        }
        String k = authKey.substring(1);
        char c = k.charAt(0), c2 = k.charAt(31);
        for (boolean upper : new boolean[]{false, true}) {
            String h1 = hexCase(Servers.md5Hex(deviceId + appKey), upper);
            String h2 = hexCase(Servers.md5Hex(c + h1.substring(1, 31) + c2), upper);
            if (k.equals(c + h2.substring(1, 31) + c2)) {
                return true;
            }
        }
        return false;
    }

    private static String hexCase(String hex, boolean upper) {
        return upper ? hex.toUpperCase(Locale.ROOT) : hex;
    }

    // ---- the game folder and its bundle ----

    /** The folder of plain game files: -Dstandin.gameDir, else stubs/server/game from the working directory or the build. */
    public static Path gameDir() {
        String prop = System.getProperty("standin.gameDir");
        if (prop != null) {
            return Paths.get(prop).toAbsolutePath();
        }
        Path fromCwd = Paths.get("stubs", "server", "game").toAbsolutePath();
        if (Files.isDirectory(fromCwd)) {
            return fromCwd;
        }
        try {
            // compiled into <project>/target/test-classes
            Path classes = Paths.get(EntryServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path fromBuild = classes.resolve("../../stubs/server/game").normalize();
            if (Files.isDirectory(fromBuild)) {
                return fromBuild;
            }
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        return fromCwd;
    }

    private static Map<String, byte[]> readGameFiles(Path dir) throws IOException {
        if (!Files.isRegularFile(dir.resolve(MAIN_FILE))) {
            throw new IOException("no game files: " + dir.resolve(MAIN_FILE) + " missing (set -Dstandin.gameDir)");
        }
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                files.put(dir.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
            }
        }
        return files;
    }

    /** The bundle with the main file named `name`: checksum line filled in, zipped, and its _ver line. */
    private static Bundle bundle(String name) {
        Bundle b = bundles.get(name);
        if (b != null) {
            return b;
        }
        // "<script>//path,md5;path,md5" over every other file, as the client checks them against its unpacked copy
        List<String> sums = new ArrayList<>();
        gameFiles.forEach((path, data) -> {
            if (!path.equals(MAIN_FILE)) {
                sums.add(path + "," + Servers.hex(Servers.md5(data)));
            }
        });
        String checksumLine = CHECKSUM_LINE + String.join(";", sums);
        String source = new String(gameFiles.get(MAIN_FILE), StandardCharsets.UTF_8);
        List<String> lines = new ArrayList<>(List.of(source.split("\n", -1)));
        int at = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(CHECKSUM_LINE)) {
                at = i;
                break;
            }
        }
        if (at >= 0) {
            lines.set(at, checksumLine);
        } else {
            lines.add(lines.size() - (source.endsWith("\n") ? 1 : 0), checksumLine);
        }
        byte[] main = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
        String mainMd5 = Servers.hex(Servers.md5(main));

        // the client unpacks into the folder of big_patcher_url and looks for the main file by its last path segment
        String entryName = name.substring(name.lastIndexOf('/') + 1);
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            for (Map.Entry<String, byte[]> f : gameFiles.entrySet()) {
                boolean isMain = f.getKey().equals(MAIN_FILE);
                zip.putNextEntry(new ZipEntry(isMain ? entryName : f.getKey()));
                zip.write(isMain ? main : f.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // checkCodeStart: md5hex(md5hex(<outPath><relativePath>) + salt) must equal the third field
        String ver = salt + "," + entryName + "," + Servers.md5Hex(mainMd5 + salt);
        b = new Bundle(main, zipBytes.toByteArray(), mainMd5, ver);
        bundles.put(name, b);
        return b;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/entry/check_version.do") && method.equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject answer = checkVersion(body);
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/game/") && method.equals("GET")) {
                byte[] file = gameFile(path.substring("/game/".length()));
                if (file != null) {
                    System.out.println("[entry] GET " + path + " (" + file.length + " bytes)");
                    send(ex, 200, "application/octet-stream", file);
                    return;
                }
            }
            System.out.println("[entry] " + method + " " + path + " -> 404");
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            System.out.println("[entry] failed: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** <main>_ob, <main>_ver or the main file itself, for any main name announced since start. */
    private static synchronized byte[] gameFile(String name) {
        for (Map.Entry<String, Bundle> e : bundles.entrySet()) {
            if (name.equals(e.getKey() + "_ob")) {
                return e.getValue().zip;
            }
            if (name.equals(e.getKey() + "_ver")) {
                return e.getValue().ver.getBytes(StandardCharsets.UTF_8);
            }
            if (name.equals(e.getKey())) {
                return e.getValue().mainFile;
            }
        }
        return null;
    }

    /** {"device_info":{...},"version_info":{...},"auth_key":"A..."} -> {"retcode":n,"body":{...}} */
    static synchronized JsonObject checkVersion(String requestBody) {
        JsonObject answer = new JsonObject();
        JsonObject device, version;
        String authKey;
        int[] client;
        try {
            JsonObject req = JsonParser.parseString(requestBody).getAsJsonObject();
            lastRequest = req;
            device = req.getAsJsonObject("device_info");
            version = req.getAsJsonObject("version_info");
            authKey = str(req, "auth_key");
            if (device == null || version == null) {
                throw new IllegalArgumentException("device_info and version_info required");
            }
            client = new int[]{num(version, "major_version"), num(version, "minor_version"), num(version, "revision_version")};
        } catch (RuntimeException e) {
            System.out.println("[entry] check_version: bad request: " + e.getMessage());
            answer.addProperty("retcode", RET_BAD_REQUEST);
            answer.addProperty("message", "bad request");
            return answer;
        }
        String deviceId = str(device, "device_id");
        String appKey = appKey(str(version, "app_id"));
        int ret = appKey == null ? RET_UNKNOWN_APP : authKeyValid(deviceId, appKey, authKey) ? RET_OK : RET_BAD_AUTH_KEY;
        System.out.println("[entry] check_version: device " + deviceId + ", app " + str(version, "app_id") + ", version "
                + client[0] + "." + client[1] + "." + client[2] + " -> retcode " + ret);
        answer.addProperty("retcode", ret);
        if (ret != RET_OK) {
            answer.addProperty("message", ret == RET_UNKNOWN_APP ? "unknown app" : "invalid auth key");
            return answer;
        }
        // a client behind the current release is told the current one; one ahead of it (a test build) keeps its own
        int[] current = {major, minor, revision};
        int[] told = compare(client, current) < 0 ? current : client;
        JsonObject download = new JsonObject();
        download.addProperty("splash", splash);
        download.addProperty("mainmd5", bundle(mainName).mainMd5);
        JsonObject body = new JsonObject();
        body.addProperty("download_url", download.toString());
        body.addProperty("big_patcher_url", bigPatcherUrl());
        body.addProperty("major_version", told[0]);
        body.addProperty("minor_version", told[1]);
        body.addProperty("revision_version", told[2]);
        body.addProperty("channel", str(version, "channel"));
        answer.add("body", body);
        return answer;
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}

// Stand-in for the game server (TCP 127.0.0.1:18080): answers the channel-config query (message 1790,
// answer 1791) that ft.game.net.MySocket sends. Each direction of a connection is one RC4 stream keyed from
// "SERVER_RC4_KEY_PLACEHOLDER" (MD5 of the key, bytes 7 and 13 swapped, MD5 again). The message layout is
// encoded and decoded here on its own, from the layout (all integers little-endian):
//   message  = u32 total (counts itself; only the low 16 bits count) + header + body
//   request header  = u32 cmdNum, u32 cmdSeq, u32 cmdReserve, u32 cmdSrcId, u32 cmdSession, then the body
//   response header = u32 cmdNum, u32 cmdSeq, u32 cmdReserve, i32 cmdResult (body only when cmdResult == 0)
//   struct   = u32 size (counts itself) + fields; string = u32 byte length + UTF-8 bytes;
//   u16/u8 = 2/1 bytes, bool = 1 byte (0/1), double = 8 bytes IEEE 754.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class GameServer {

    public static final int PORT = 18080;
    public static final String RC4_KEY = "SERVER_RC4_KEY_PLACEHOLDER";
    public static final int QUERY_CHANNEL_CONFIG = 1790;
    public static final int QUERY_CHANNEL_CONFIG_RESP = 1791;

    /** cmdResult values: 0 ok; the others answer with a header only. */
    public static final int RESULT_OK = 0, RESULT_NO_BODY = 1, RESULT_UNKNOWN_APP = 2, RESULT_BAD_AUTH_KEY = 3;

    /** The game's products: sent as channel products, and the goods the account server sells. */
    public static final class Product {
        public final String id, name, describe, currency, type, discount, cpProductId, historyDiscount;
        public final double amount, amountUsd;
        public final long coin;

        Product(String id, String name, String describe, double amount, long coin, String type, String discount,
                String cpProductId, String historyDiscount) {
            this.id = id;
            this.name = name;
            this.describe = describe;
            this.currency = "USD";
            this.amount = amount;
            this.amountUsd = amount;
            this.coin = coin;
            this.type = type;
            this.discount = discount;
            this.cpProductId = cpProductId;
            this.historyDiscount = historyDiscount;
        }
    }

    public static final List<Product> PRODUCTS = List.of(
            new Product("gem_60", "60 Gems", "A pouch of 60 gems", 0.99, 60, "gem", "", "cp_gem_60", ""),
            new Product("gem_330", "330 Gems", "A chest of 330 gems", 4.99, 330, "gem", "10%", "cp_gem_330", "5%"),
            new Product("month_card", "Monthly Card", "30 days of daily gems", 9.99, 900, "card", "", "cp_month_card", ""));

    public static Product product(String id) {
        for (Product p : PRODUCTS) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** What one channel-config query carried, as decoded here (for tests). */
    public static final class Query {
        public long cmdSeq, cmdSrcId, cmdSession;
        public String authKey = "";
        public String deviceId = "", locale = "", language = "", model = "", os = "", imei = "", ip = "", mac = "", idfa = "";
        public long appId;
        public String appLang = "", channel = "", ext = "";
        public int majorVersion, minorVersion, revisionVersion;
        public String code = "";
        public boolean isWifi;
        public int result;
    }

    private static ServerSocket server;
    private static ExecutorService pool;
    private static final Set<Socket> clients = Collections.synchronizedSet(new HashSet<>());
    private static volatile Query lastQuery;

    private GameServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(Servers.HOST), PORT));
        server = s;
        pool = Servers.daemonPool("standin-game");
        pool.execute(() -> acceptLoop(s));
    }

    /** Closes the listening socket and every open connection, so the app sees the server down. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket c : clients) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
        pool.shutdownNow();
        server = null;
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** The last query decoded, or null. */
    public static Query lastQuery() {
        return lastQuery;
    }

    private static void acceptLoop(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Socket c = s.accept();
                clients.add(c);
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                return; // closed by stop()
            } catch (RuntimeException e) {
                return; // pool shut down by stop()
            }
        }
    }

    /** One connection: RC4-decrypted messages in, RC4-encrypted answers out, until the client goes away. */
    private static void serve(Socket c) {
        try (c) {
            c.setSoTimeout(120_000);
            Rc4 in = Rc4.withPassword(RC4_KEY);
            Rc4 out = Rc4.withPassword(RC4_KEY);
            DataInputStream din = new DataInputStream(c.getInputStream());
            OutputStream os = c.getOutputStream();
            while (true) {
                byte[] prefix = new byte[4];
                try {
                    din.readFully(prefix);
                } catch (EOFException e) {
                    return;
                }
                in.crypt(prefix);
                int total = (int) (ByteBuffer.wrap(prefix).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffL);
                if (total < 4 + 20) {
                    System.out.println("[game] message too short (" + total + " bytes), closing");
                    return;
                }
                byte[] rest = new byte[total - 4];
                din.readFully(rest);
                in.crypt(rest);
                byte[] answer = answer(rest);
                if (answer == null) {
                    return;
                }
                out.crypt(answer);
                os.write(answer);
                os.flush();
            }
        } catch (SocketException | EOFException e) {
            // client gone or server stopped
        } catch (Exception e) {
            System.out.println("[game] connection failed: " + e);
        } finally {
            clients.remove(c);
        }
    }

    /** Decodes one request (without its length prefix) and builds the framed answer, or null to hang up. */
    static byte[] answer(byte[] request) {
        In in = new In(request);
        long cmdNum = in.u32();
        long cmdSeq = in.u32();
        long cmdReserve = in.u32();
        long cmdSrcId = in.u32();
        long cmdSession = in.u32();
        if (cmdNum != QUERY_CHANNEL_CONFIG) {
            System.out.println("[game] unknown message " + cmdNum + ", closing");
            return null;
        }
        Query q = new Query();
        q.cmdSeq = cmdSeq;
        q.cmdSrcId = cmdSrcId;
        q.cmdSession = cmdSession;
        if (!in.more()) {
            q.result = RESULT_NO_BODY;
        } else {
            readQuery(in.struct(), q);
            String appKey = EntryServer.appKey(String.valueOf(q.appId));
            if (appKey == null) {
                q.result = RESULT_UNKNOWN_APP;
            } else if (!EntryServer.authKeyValid(q.deviceId, appKey, q.authKey)) {
                q.result = RESULT_BAD_AUTH_KEY;
            } else {
                q.result = RESULT_OK;
            }
        }
        lastQuery = q;
        System.out.println("[game] channel config: device " + q.deviceId + ", app " + q.appId + ", channel " + q.channel
                + ", version " + q.majorVersion + "." + q.minorVersion + "." + q.revisionVersion + " -> result " + q.result);

        Out msg = new Out().u32(QUERY_CHANNEL_CONFIG_RESP).u32(cmdSeq).u32(cmdReserve).i32(q.result);
        if (q.result == RESULT_OK) {
            msg.sized(channelConfig(q));
        }
        return new Out().u32(msg.size() + 4).bytes(msg.toBytes()).toBytes();
    }

    /** QueryChannelConfigReqBody: auth_key, DeviceInfo, AppVersionInfo, code, is_wifi; it may end after any field. */
    private static void readQuery(In body, Query q) {
        q.authKey = body.optStr();
        if (body.more()) {
            In d = body.struct();
            q.deviceId = d.optStr();
            q.locale = d.optStr();
            q.language = d.optStr();
            q.model = d.optStr();
            q.os = d.optStr();
            q.imei = d.optStr();
            q.ip = d.optStr();
            q.mac = d.optStr();
            q.idfa = d.optStr();
        }
        if (body.more()) {
            In v = body.struct();
            q.appId = v.more() ? v.u32() : 0;
            q.appLang = v.optStr();
            q.channel = v.optStr();
            q.majorVersion = v.more() ? v.u8() : 0;
            q.minorVersion = v.more() ? v.u8() : 0;
            q.revisionVersion = v.more() ? v.u8() : 0;
            q.ext = v.optStr();
        }
        q.code = body.optStr();
        q.isWifi = body.more() && body.u8() != 0;
    }

    /** QueryChannelConfigRespBody (without its size): params, products, entry ip/port, languages, bbs, enabled, product ext. */
    private static Out channelConfig(Query q) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("channel", q.channel);
        params.put("app_id", String.valueOf(q.appId));
        params.put("operator", q.code);
        params.put("network", q.isWifi ? "wifi" : "mobile");
        params.put("pay_currency", "USD");
        Map<String, String> langs = new LinkedHashMap<>();
        langs.put("zh-cn", "Simplified Chinese");
        langs.put("en", "English");

        Out body = new Out();
        body.u32(params.size());
        params.forEach((k, v) -> body.sized(new Out().str(k).str(v)));
        body.u32(PRODUCTS.size());
        for (Product p : PRODUCTS) {
            body.sized(new Out().str(p.id).str(p.name).str(p.describe).str(p.currency).f64(p.amount).f64(p.amountUsd)
                    .u32(p.coin).str(p.type).str(p.discount));
        }
        body.str(Servers.HOST).u16(EntryServer.PORT);
        body.u32(langs.size());
        langs.forEach((k, v) -> body.sized(new Out().str(k).str(v)));
        body.str(EntryServer.BASE_URL + "/bbs");
        body.bool(true);
        body.u32(PRODUCTS.size());
        for (Product p : PRODUCTS) {
            body.sized(new Out().str(p.id).str(p.cpProductId).str(p.historyDiscount));
        }
        return body;
    }

    // ---- RC4 with the key derivation of the client ----

    static final class Rc4 {
        private final int[] s = new int[256];
        private int i, j;

        Rc4(byte[] key) {
            for (int k = 0; k < 256; k++) {
                s[k] = k;
            }
            for (int k = 0, x = 0; k < 256; k++) {
                x = (x + s[k] + (key[k % key.length] & 0xff)) & 0xff;
                int t = s[k];
                s[k] = s[x];
                s[x] = t;
            }
        }

        /** MD5 of the password, bytes 7 and 13 swapped, MD5 of that: the 16-byte RC4 key. */
        static Rc4 withPassword(String password) {
            byte[] d = Servers.md5(password.getBytes(StandardCharsets.UTF_8));
            byte t = d[7];
            d[7] = d[13];
            d[13] = t;
            return new Rc4(Servers.md5(d));
        }

        void crypt(byte[] data) {
            for (int n = 0; n < data.length; n++) {
                i = (i + 1) & 0xff;
                j = (j + s[i]) & 0xff;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
                data[n] ^= (byte) s[(s[i] + s[j]) & 0xff];
            }
        }
    }

    // ---- little-endian reader and writer of the message layout ----

    static final class In {
        private final ByteBuffer b;

        In(byte[] data) {
            b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        }

        boolean more() {
            return b.hasRemaining();
        }

        long u32() {
            return b.getInt() & 0xffffffffL;
        }

        int u8() {
            return b.get() & 0xff;
        }

        String str() {
            byte[] s = new byte[(int) u32()];
            b.get(s);
            return new String(s, StandardCharsets.UTF_8);
        }

        String optStr() {
            return more() ? str() : "";
        }

        /** Reads a struct's u32 size (which counts itself) and returns a reader over the rest of the struct. */
        In struct() {
            int size = (int) u32();
            if (size < 4 || size - 4 > b.remaining()) {
                throw new IllegalArgumentException("bad struct size " + size);
            }
            byte[] inner = new byte[size - 4];
            b.get(inner);
            return new In(inner);
        }
    }

    static final class Out {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        private Out le(long v, int bytes) {
            for (int n = 0; n < bytes; n++) {
                b.write((int) (v >>> (8 * n)) & 0xff);
            }
            return this;
        }

        Out u32(long v) {
            return le(v, 4);
        }

        Out i32(int v) {
            return le(v, 4);
        }

        Out u16(int v) {
            return le(v, 2);
        }

        Out bool(boolean v) {
            return le(v ? 1 : 0, 1);
        }

        Out f64(double v) {
            return le(Double.doubleToLongBits(v), 8);
        }

        Out bytes(byte[] data) {
            b.writeBytes(data);
            return this;
        }

        Out str(String s) {
            byte[] data = s.getBytes(StandardCharsets.UTF_8);
            return u32(data.length).bytes(data);
        }

        /** Writes inner as a struct: u32 size (inner plus these 4 bytes), then inner. */
        Out sized(Out inner) {
            return u32(inner.size() + 4).bytes(inner.toBytes());
        }

        int size() {
            return b.size();
        }

        byte[] toBytes() {
            return b.toByteArray();
        }
    }
}

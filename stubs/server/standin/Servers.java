// Stand-in for the game's hosts: starts the three stand-in servers on this machine's loopback (game server
// TCP 18080, entry server HTTP 18081, account server HTTP 18082). `main` runs them until killed; tests call
// start() to run them in-process and reach each server through its own class (GameServer, EntryServer,
// AccountServer) to stop, start or configure it.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Servers {

    public static final String HOST = "127.0.0.1";

    private Servers() {
    }

    /** Starts whichever of the three servers is not running yet; calling it again does nothing more. */
    public static synchronized void start() throws IOException {
        GameServer.start();
        EntryServer.start();
        AccountServer.start();
    }

    public static synchronized void stop() {
        GameServer.stop();
        EntryServer.stop();
        AccountServer.stop();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[servers] game server    tcp://" + HOST + ":" + GameServer.PORT
                + "  channel config, messages " + GameServer.QUERY_CHANNEL_CONFIG + "/" + GameServer.QUERY_CHANNEL_CONFIG_RESP
                + ", RC4 key " + GameServer.RC4_KEY);
        System.out.println("[servers] entry server   " + EntryServer.BASE_URL + "/entry/check_version.do"
                + "  version " + EntryServer.versionString() + ", big_patcher_url " + EntryServer.bigPatcherUrl());
        System.out.println("[servers]                game files from " + EntryServer.gameDir()
                + " (zipped at start into <main>_ob, checksum line in <main>_ver)");
        System.out.println("[servers]                app id " + EntryServer.APP_ID + ", app key " + EntryServer.APP_KEY);
        System.out.println("[servers] account server " + AccountServer.BASE_URL
                + "  invite codes " + String.join(", ", AccountServer.INVITE_CODES));
        StringBuilder products = new StringBuilder();
        for (GameServer.Product p : GameServer.PRODUCTS) {
            products.append(products.length() == 0 ? "" : ", ").append(p.id).append(" (").append(p.amount).append(' ')
                    .append(p.currency).append(')');
        }
        System.out.println("[servers] products       " + products);
        System.out.println("[servers] running until killed");
        new CountDownLatch(1).await();
    }

    // ---- small helpers shared by the servers ----

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    static String md5Hex(String s) {
        return hex(md5(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** Request threads are daemons so a test JVM can exit while a server is still up. */
    static ExecutorService daemonPool(String name) {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
}

/*
 * Tests RESManager against bundle files written to the app's cache directory, a server answering
 * 404, and a chunked HTTP server started in the test. The run helpers pass a URL and a listener to
 * onInit, call onStart, then pump the main looper until onResult has stored a code. The cases
 * cover failure, an empty file, a file that is not a zip, a successful unpack, a second start that
 * fetches nothing, a body with no length, and how many file descriptors an unpack leaves open.
 */
package ft.xwlw.res;

import ft.game.net.MyCB;
import ft.xwlw.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.EntryServer;
import support.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** RESManager's result codes: 0 nothing to fetch, 1 empty bundle, 3 download failed, 100 unpacked, 102 unzip failed. */
@RunWith(RobolectricTestRunner.class)
public class RESManagerTest {

    @Test
    public void downloadAndUnzipResults() throws Exception {
        Shell.start();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bundles");
        dir.mkdirs();
        // URLs name a ".js" file while the files on disk end in ".js_ob", so a URL such as base +
        // "good.js" is served from good.js_ob.
        Files.write(new File(dir, "bad.js_ob").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "empty.js_ob").toPath(), new byte[0]);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "good.js_ob")))) {
            zip.putNextEntry(new ZipEntry("good.js"));
            zip.write("// game: Good".getBytes(StandardCharsets.UTF_8));
        }
        // base is a file: URI, so the bundle cases read from disk with no server involved.
        String base = dir.toURI().toString();

        assertEquals(3, run(EntryServer.BASE_URL + "/game/missing.js")); // HTTP 404
        // A missing local file gives the same code 3 as an HTTP 404.
        assertEquals(3, run(base + "absent.js"));
        assertEquals(1, run(base + "empty.js"));
        assertEquals(102, run(base + "bad.js"));
        RESManager good = new RESManager();
        assertEquals(100, run(good, base + "good.js"));
        // outPath on the same manager tells where the entry good.js was unpacked.
        assertTrue(new File(good.outPath, "good.js").isFile());
        // unpacked once: the next start fetches nothing (the app's own main.js likewise)
        assertEquals(0, run(base + "good.js"));
        assertEquals(0, run(EntryServer.bigPatcherUrl()));

        // a server that sends no length (chunked) still delivers the bundle
        byte[] bundle = Files.readAllBytes(new File(dir, "good.js_ob").toPath());
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(bundle);
            }
        });
        chunked.start();
        try {
            RESManager fetched = new RESManager();
            assertEquals(100, run(fetched, "http://127.0.0.1:" + chunked.getAddress().getPort() + "/game/chunked.js"));
            assertTrue(new File(fetched.outPath, "good.js").isFile());
        } finally {
            chunked.stop(0);
        }

        // unpacking leaves no file open behind it, however many entries the bundle has
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "many.js_ob")))) {
            for (int i = 0; i < 64; i++) {
                zip.putNextEntry(new ZipEntry("res/" + i + ".txt"));
                zip.write(("entry " + i).getBytes(StandardCharsets.UTF_8));
            }
        }
        // /proc/self/fd exists only on Linux; counting it before and after a 64-entry unpack shows
        // descriptors are not kept per entry, since a growth of 16 or more fails.
        int open = new File("/proc/self/fd").list().length;
        assertEquals(100, run(base + "many.js"));
        assertTrue(new File("/proc/self/fd").list().length - open < 16);
    }

    private static int run(String url) {
        return run(new RESManager(), url);
    }

    private static int run(RESManager manager, String url) {
        // A one-element array lets the listener write the code from inside the anonymous class; -1
        // means no result yet.
        int[] result = {-1};
        manager.onInit(url, new MyCB.RESProgressListener() {
            @Override
            public void onProgress(int type, int downloadSize, int totalSize) {
            }

            @Override
            public void onResult(int code) {
                result[0] = code;
            }
        });
        manager.onStart();
        // Waits at most 10 seconds, pumping the main looper, for onResult.
        Servers.idleUntil(() -> result[0] != -1);
        return result[0];
    }
}

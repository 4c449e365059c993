package ft.xwlw.res;

import ft.game.net.MyCB;
import ft.xwlw.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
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
        Files.write(new File(dir, "bad.js_ob").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "empty.js_ob").toPath(), new byte[0]);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "good.js_ob")))) {
            zip.putNextEntry(new ZipEntry("good.js"));
            zip.write("// game: Good".getBytes(StandardCharsets.UTF_8));
        }
        String base = dir.toURI().toString();

        assertEquals(3, run(EntryServer.BASE_URL + "/game/missing.js")); // HTTP 404
        assertEquals(3, run(base + "absent.js"));
        assertEquals(1, run(base + "empty.js"));
        assertEquals(102, run(base + "bad.js"));
        RESManager good = new RESManager();
        assertEquals(100, run(good, base + "good.js"));
        assertTrue(new File(good.outPath, "good.js").isFile());
        // unpacked once: the next start fetches nothing (the app's own main.js likewise)
        assertEquals(0, run(base + "good.js"));
        assertEquals(0, run(EntryServer.bigPatcherUrl()));
    }

    private static int run(String url) {
        return run(new RESManager(), url);
    }

    private static int run(RESManager manager, String url) {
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
        Servers.idleUntil(() -> result[0] != -1);
        return result[0];
    }
}

package ft.xwlw;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.eldedex.game.login2.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import support.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the shell: the app started to its game view, the dialog on screen, the game's side of the bridge. */
public final class Shell {
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    private Shell() {
    }

    public static MainActivity start() throws Exception {
        Servers.fresh();
        return launch();
    }

    /** The app started from the launcher, idled until the game view shows. */
    public static MainActivity launch() {
        device();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Servers.idleUntil(() -> gameShown(activity));
        return activity;
    }

    /** A device with an id (Robolectric's settings start without one) and no session from an earlier test. */
    public static void device() {
        SessionManager.INSTANCE.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    public static boolean gameShown(MainActivity activity) {
        return activity.nativeAndroid != null && activity.nativeAndroid.getRootFrameLayout() != null
                && activity.nativeAndroid.getRootFrameLayout().isShown();
    }

    /** The message of the alert dialog on screen, or "". */
    public static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
    }

    /** Clicks the positive button of the dialog on screen (its listener runs from the main looper). */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game last received under name ("sendToJS_..."), or null. */
    public static String received(MainActivity activity, String name) {
        List<String> calls = activity.nativeAndroid.getReceivedCalls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(name + ":")) {
                return calls.get(i).substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * Runs ExitProbe in a child JVM (the servers of this JVM serve it) and checks that the process ended
     * with status 0 at the step named `path`, not by finishing the probe.
     */
    public static void assertExitEndsProcess(String path) throws Exception {
        File out = File.createTempFile("exit-probe", ".log");
        out.deleteOnExit();
        Process child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Dmaven.repo.local=" + System.getProperty("maven.repo.local"),
                "-DexitProbe=" + path, "org.junit.runner.JUnitCore", ExitProbe.class.getName())
                .redirectErrorStream(true).redirectOutput(out).start();
        if (!child.waitFor(240, TimeUnit.SECONDS)) {
            child.destroyForcibly();
        }
        String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("exit probe: " + path));
        assertEquals(log, 0, child.exitValue());
    }

    /** Not run by Surefire (nested class): the child JVM's side of assertExitEndsProcess. */
    @RunWith(RobolectricTestRunner.class)
    public static class ExitProbe {
        @Test
        public void exit() {
            MainActivity activity = launch();
            String path = System.getProperty("exitProbe");
            System.out.println("exit probe: " + path);
            if (path.equals("back")) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                confirm();
            } else {
                activity.nativeAndroid.callFromGame("exitGame", "");
            }
            Runtime.getRuntime().halt(3); // still running: the exit did not end the process
        }
    }
}

/*
 * Robolectric tests that drive MainActivity through start-up, failure, the back key and lifecycle
 * and screen events, and check what reaches the game engine held in activity.nativeAndroid. The
 * tests first reset the servers with Servers.fresh and prepare the device with Shell.device, which
 * sets ANDROID_ID and clears any saved session, then build the activity. Work that finishes later
 * is awaited with Servers.idleUntil, which pumps the main looper until a condition holds or 10
 * seconds pass. Exiting ends the JVM, so that case runs in a child JVM through
 * Shell.assertExitEndsProcess.
 */
package ft.xwlw;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import com.theageofmagic.enand.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.GameServer;
import support.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startUpShowsDownloadAndUnzipProgressThenTheGame() throws Exception {
        Servers.fresh();
        Shell.device();
        // Only create() runs here, so the TextWatcher is attached before start, resume and
        // visible, and every splash text set from then on is recorded in order.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        List<String> texts = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.gmTv)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        controller.start().postCreate(null).resume().visible();
        Servers.idleUntil(() -> Shell.gameShown(activity));

        // The download line carries a changing figure, so it is matched by prefix, while the
        // unpack line must reach exactly 100% and the ready message must be the last text shown.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Downloading resources: ")));
        assertTrue(texts.toString(), texts.contains("Unpacking resources: 100%"));
        assertEquals("Resources ready, starting the game…", texts.get(texts.size() - 1));
        assertEquals("Demo Game", activity.nativeAndroid.getGameTitle());
        assertEquals("running", activity.nativeAndroid.getState());
    }

    @Test
    public void channelConfigFailureShowsADialogAndRetriesWhenConfirmed() throws Exception {
        Servers.fresh();
        // With GameServer down, the channel config request fails at launch, and the finally block
        // restarts it so that later tests in this JVM find it running even when an assertion
        // fails.
        GameServer.stop();
        try {
            Shell.device();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            Servers.idleUntil(() -> Shell.dialog().contains("channel invalid code:-1"));
            // While the error dialog waits, no engine has been created.
            assertTrue(activity.nativeAndroid == null);
            // The server is back before the positive button is pressed, so the retry that
            // confirming triggers can succeed and reach the game view.
            GameServer.start();
            Shell.confirm();
            Servers.idleUntil(() -> Shell.gameShown(activity));
        } finally {
            GameServer.start();
        }
    }

    @Test
    public void backOpensTheExitPromptAndNoStays() throws Exception {
        MainActivity activity = Shell.start();
        // onKeyDown must report the back key as handled (true) for the exit prompt to replace the
        // default back action.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the game?", Shell.dialog());
        assertEquals("Notice", shadowOf(prompt).getTitle().toString());
        // The negative button is the "no" choice: the prompt closes, the activity keeps going and
        // the engine is not paused.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Servers.idleUntil(() -> !prompt.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("running", activity.nativeAndroid.getState());
    }

    @Test
    public void backThenYesEndsTheProcess() throws Exception {
        Servers.fresh();
        // "back" makes the child JVM press back and confirm, and the check passes only if that
        // exits with status 0 before the probe's own halt(3).
        Shell.assertExitEndsProcess("back");
    }

    @Test
    public void pauseResumeAndTheScreenReachTheEngine() throws Exception {
        Servers.fresh();
        Shell.device();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        Servers.idleUntil(() -> Shell.gameShown(activity));
        EgretNativeAndroid engine = activity.nativeAndroid;
        // Activity pause and resume reach the engine state at once, with no looper idle needed in
        // between.
        controller.pause();
        assertEquals("paused", engine.getState());
        controller.resume();
        assertEquals("running", engine.getState());

        screen(activity, Intent.ACTION_SCREEN_OFF);
        assertEquals("paused", engine.getState());
        // screen on over the lock screen: the game waits for the unlock
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // With the keyguard locked, screen-on alone leaves the game paused, and USER_PRESENT (the
        // unlock) is what resumes it.
        screen(activity, Intent.ACTION_SCREEN_ON);
        assertEquals("paused", engine.getState());
        screen(activity, Intent.ACTION_USER_PRESENT);
        assertEquals("running", engine.getState());
        screen(activity, Intent.ACTION_SCREEN_OFF);
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        // With no lock, screen-on resumes the game directly.
        screen(activity, Intent.ACTION_SCREEN_ON);
        assertEquals("running", engine.getState());

        // in the background the unlock leaves the game paused until the user returns
        controller.pause().stop();
        screen(activity, Intent.ACTION_SCREEN_OFF);
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        screen(activity, Intent.ACTION_SCREEN_ON);
        screen(activity, Intent.ACTION_USER_PRESENT);
        // The activity is stopped, so even the unlock keeps the game paused until restart and
        // resume bring it back to running.
        assertEquals("paused", engine.getState());
        controller.restart().resume();
        assertEquals("running", engine.getState());
    }

    /**
     * sendBroadcast only queues delivery, so idling the main looper runs the receivers before the
     * caller checks the engine state.
     */
    private static void screen(MainActivity activity, String action) {
        activity.sendBroadcast(new Intent(action));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

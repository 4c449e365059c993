package ft.xwlw;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;

import standin.AccountServer;
import standin.EntryServer;
import standin.GameServer;
import standin.Servers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app without a device and prints what it shows. Its name does not match
 * Surefire's default includes, so `mvn test` skips it; run it with: mvn -q test -Dtest=AppLauncher
 * (start the stand-in servers first with `mvn -q test-compile exec:java`, else they run in-process).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // A server already listening on its port is reused; only the missing ones start inside
        // this process.
        if (!listening(GameServer.PORT)) {
            GameServer.start();
        }
        if (!listening(EntryServer.PORT)) {
            EntryServer.start();
        }
        if (!listening(AccountServer.PORT)) {
            AccountServer.start();
        }
        // Shell.device() runs before the activity is built.
        Shell.device();
        // visible() attaches the window so the views lay out; the try closes the controller when
        // launch ends.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible()) {
            MainActivity activity = controller.get();
            // every text the splash shows on the way
            TextView splashText = activity.findViewById(com.theageofmagic.enand.R.id.gmTv);
            // Prints a text only when it differs from the one printed last, so repeated sets of
            // the same splash text appear once.
            splashText.addTextChangedListener(new TextWatcher() {
                String last = "";

                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s) {
                    if (!s.toString().equals(last)) {
                        last = s.toString();
                        System.out.println("[splash] " + last);
                    }
                }
            });
            // The deadline is wall-clock time, because the server replies come from other threads
            // and not from the looper.
            long end = System.currentTimeMillis() + 60_000;
            while (!Shell.gameShown(activity)) {
                if (System.currentTimeMillis() > end) {
                    System.out.println("[launcher] the game view did not show within 60 s");
                    // On timeout the latest alert dialog is printed if one is showing; the loop
                    // then stops, and the view tree is still printed below.
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    if (dialog != null && dialog.isShowing()) {
                        System.out.println("[dialog] " + shadowOf(dialog).getMessage());
                    }
                    break;
                }
                // Each pass runs what is queued on the main looper, then sleeps 20 ms so replies
                // from other threads can arrive before the next pass.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // A last idle runs anything posted after the loop's final check, so the printed views
            // are up to date.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName() + " (title: " + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView());
        }
    }

    private static boolean listening(int port) {
        // A TCP connection to the port counts as listening, and the try closes it at once; any
        // exception, such as a refused connection, counts as not listening.
        try (Socket ignored = new Socket(Servers.HOST, port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView such as buttons and edit fields are printed too, with their
        // resource entry name when they have an id.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + id + ": \"" + tv.getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, depth first, so the output follows the layout's
            // order.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

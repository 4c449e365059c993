/*
 * Pauses the engine when the screen goes off and resumes it once the screen is usable. A receiver
 * registered on the activity by startListener routes three system broadcasts to the listener
 * methods. The activity is read from Utils.context when the object is built, so it must be set by
 * then. unregisterListener must follow a matching startListener, since unregistering a receiver
 * that isn't registered throws.
 */
package ft.xwlw.wrapper.view;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import ft.game.net.MyCB;
import ft.xwlw.MainActivity;
import ft.xwlw.sdk.Utils;

/**
 * Screen off, on and unlock: the engine pauses with the screen off and resumes once the screen is usable,
 * if the activity is resumed (in the background MainActivity.onResume resumes it).
 */
public class ScreenListener implements MyCB.ScreenStateListener {
    private static final String TAG = "ScreenListener";
    /**
     * Captured once; a later change of Utils.context does not reach this listener.
     */
    private final MainActivity activity = Utils.context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenOff();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onScreenOn();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                onUserPresent();
            }
        }
    };

    public void startListener() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered at runtime because screen on and off broadcasts are not delivered to
        // receivers declared in the manifest.
        activity.registerReceiver(receiver, filter);
    }

    public void unregisterListener() {
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onScreenOff() {
        Log.d(TAG, "onScreenOff");
        // Before the engine exists there is nothing to pause.
        if (activity.nativeAndroid != null) {
            activity.nativeAndroid.pause();
        }
    }

    /** Resumes only when no lock screen is shown; otherwise the unlock resumes. */
    @Override
    public void onScreenOn() {
        Log.d(TAG, "onScreenOn");
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // Without a KeyguardManager the screen is treated as unlocked.
        if (keyguard == null || !keyguard.isKeyguardLocked()) {
            onUserPresent();
        }
    }

    @Override
    public void onUserPresent() {
        Log.d(TAG, "onUserPresent");
        // A screen turned on with the activity in the background leaves the engine paused until
        // the activity resumes.
        if (activity.resumed && activity.nativeAndroid != null) {
            activity.nativeAndroid.resume();
        }
    }
}

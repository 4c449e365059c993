package ft.xwlw.wrapper;

import android.util.Log;

/** The game's video playback: no native player is open in this shell, so pausing has nothing to stop. */
public class PlayVideoWrapper {
    private static final String TAG = "PlayVideoWrapper";

    public static void pause() {
        Log.d(TAG, "pause");
    }
}

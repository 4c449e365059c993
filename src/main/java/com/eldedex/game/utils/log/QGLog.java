/*
 * Forwards debug messages unchanged, under the given tag, to Android's Log.d.
 */
package com.eldedex.game.utils.log;

import android.util.Log;

/** The SDK's log. */
public class QGLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

// Stand-in for the help-desk (Helpshift) push handler of the push SDK (com.sdk.push), shaped like a
// Kotlin object for Java callers (HelpshiftPushHandler.INSTANCE). It has no help desk to hand the
// message to: it keeps each handled data map, in order, so a test can see them.
package com.sdk.push;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HelpshiftPushHandler {
    public static final HelpshiftPushHandler INSTANCE = new HelpshiftPushHandler();

    private final List<Map<String, String>> handled = Collections.synchronizedList(new ArrayList<>());

    private HelpshiftPushHandler() {
    }

    public void handleMessage(Map<String, String> data) {
        Log.d("HelpshiftPushHandler", "handleMessage " + data);
        handled.add(Collections.unmodifiableMap(new HashMap<>(data)));
    }

    /** The data maps handled so far, in order. */
    public List<Map<String, String>> getHandledMessages() {
        synchronized (handled) {
            return Collections.unmodifiableList(new ArrayList<>(handled));
        }
    }
}

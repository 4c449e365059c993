// Stand-in for the TopOn ad SDK (com.anythink): SDK init. Remembers the app id (see
// StandInAdNetwork.getAppId); loads fail until init was called with a non-empty id and key.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private ATSDK() {
    }

    public static void init(Context context, String appId, String appKey) {
        Log.d("ATSDK", "init " + appId);
        StandInAdNetwork.init(appId, appKey);
    }
}

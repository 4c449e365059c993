// Stand-in for the repackaged EventBus (com.qg.eventbus): the thread a subscriber runs on. Only the
// main thread is used by the app.
package com.qg.eventbus;

public enum ThreadMode {
    MAIN
}

/*
 * Callback for a failed bind, carrying an integer code and a message.
 */
package com.eldedex.game.listener;

public interface BindFailedListener {
    void onFailed(int code, String msg);
}

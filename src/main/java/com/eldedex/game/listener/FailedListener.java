/*
 * Generic failure callback that delivers an integer error code and a message.
 */
package com.eldedex.game.listener;

public interface FailedListener {

    void onFailed(int code, String msg);
}

/*
 * Result callback for sending an email code: success, or failure with a code and a message.
 */
package com.eldedex.game.listener;

public interface SendEmailCodeListener {
    void onSuccess();

    void onFailure(int code, String msg);
}

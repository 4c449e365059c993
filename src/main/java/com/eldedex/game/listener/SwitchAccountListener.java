/*
 * Account-switch result callback: success with user data, failure with a code and a message, or
 * cancellation.
 */
package com.eldedex.game.listener;

import com.eldedex.game.bean.QGUserData;

public interface SwitchAccountListener {
    void onSwitchSuccess(QGUserData data);

    void onSwitchFailure(int code, String msg);

    void onSwitchCancelled();
}

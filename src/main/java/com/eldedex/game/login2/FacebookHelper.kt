/*
 * Each instance holds its own callback. login starts the sign-in screen under a fixed request
 * code, and the host forwards its activity result to handleActivityResult.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.content.Intent
import signin.SignIn

/** Facebook sign-in: its screen answers through the host's activity result. */
class FacebookHelper {
    /**
     * lateinit: setCallback must run before a matching result arrives, or reading the callback
     * throws.
     */
    private lateinit var callback: LoginCallback

    fun setCallback(callback: LoginCallback) {
        this.callback = callback
    }

    fun login(activity: Activity?) {
        activity?.startActivityForResult(SignIn.intent(activity, "6"), REQUEST_CODE)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored, so the host can forward every result here.
        if (requestCode == REQUEST_CODE) SignIn.handleResult(resultCode, data, SignInReply("6", callback))
    }

    private companion object {
        const val REQUEST_CODE = 1306
    }
}

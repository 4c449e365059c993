/*
 * A single shared pending callback links login to the later activity result.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.content.Intent
import signin.SignIn

/** Google sign-in: its screen answers through the host's activity result. */
object GoogleLoginHelper {
    private const val REQUEST_CODE = 1308
    /**
     * Set by login and cleared when the result is handled; a second login before the result
     * replaces the first callback.
     */
    private var callback: LoginCallback? = null

    fun login(activity: Activity, callback: LoginCallback) {
        this.callback = callback
        activity.startActivityForResult(SignIn.intent(activity, "8"), REQUEST_CODE)
    }

    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that arrive with no pending login are ignored.
        val callback = callback ?: return
        if (requestCode != REQUEST_CODE) return
        // Cleared before dispatch, so a repeated result does nothing.
        this.callback = null
        SignIn.handleResult(resultCode, data, SignInReply("8", callback))
    }
}

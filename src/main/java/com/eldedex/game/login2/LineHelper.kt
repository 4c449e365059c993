/*
 * Starts a sign-in screen for result under request code 1311. When the host forwards its activity
 * result, the matching result goes through a SignInReply for open type "11" to the callback stored
 * by initialize, so initialize must run before that result arrives.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.content.Intent
import signin.SignIn

/** Line sign-in: its screen answers through the host's activity result. */
class LineHelper {
    private lateinit var callback: LoginCallback

    fun initialize(activity: Activity, callback: LoginCallback) {
        this.callback = callback
    }

    fun login(activity: Activity?) {
        activity?.startActivityForResult(SignIn.intent(activity, "11"), REQUEST_CODE)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) SignIn.handleResult(resultCode, data, SignInReply("11", callback))
    }

    private companion object {
        const val REQUEST_CODE = 1311
    }
}

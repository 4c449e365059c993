package com.eldedex.game.login2

import android.app.Activity
import signin.SignIn

/** Apple sign-in: answers through the callback set beforehand. */
class AppleHelper {
    private lateinit var callback: LoginCallback

    fun setCallback(callback: LoginCallback) {
        this.callback = callback
    }

    fun login(activity: Activity?) {
        activity?.let { SignIn.signIn(it, "16", SignInReply("16", callback)) }
    }
}

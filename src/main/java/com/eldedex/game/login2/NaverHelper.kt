package com.eldedex.game.login2

import android.app.Activity
import signin.SignIn

/** Naver sign-in: answers through the callback given to initialize. */
class NaverHelper {
    private lateinit var callback: LoginCallback

    fun initialize(activity: Activity, callback: LoginCallback) {
        this.callback = callback
    }

    fun login(activity: Activity?) {
        activity?.let { SignIn.signIn(it, "9", SignInReply("9", callback)) }
    }
}

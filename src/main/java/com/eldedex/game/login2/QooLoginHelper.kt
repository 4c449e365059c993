package com.eldedex.game.login2

import android.app.Activity
import signin.SignIn

/** Qoo sign-in: answers through the callback. */
object QooLoginHelper {
    fun login(activity: Activity, callback: LoginCallback) {
        SignIn.signIn(activity, "24", SignInReply("24", callback))
    }
}

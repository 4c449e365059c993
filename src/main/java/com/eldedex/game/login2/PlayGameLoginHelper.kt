package com.eldedex.game.login2

import android.app.Activity
import signin.SignIn

/** Play Games sign-in: answers through the callback. */
object PlayGameLoginHelper {
    fun login(activity: Activity, callback: LoginCallback) {
        SignIn.signIn(activity, "17", SignInReply("17", callback))
    }
}

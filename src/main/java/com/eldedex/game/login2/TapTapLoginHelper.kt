package com.eldedex.game.login2

import android.app.Activity
import signin.SignIn

/** TapTap sign-in: answers through the callback. */
class TapTapLoginHelper {
    fun login(activity: Activity, callback: LoginCallback) {
        SignIn.signIn(activity, "21", SignInReply("21", callback))
    }
}

package com.eldedex.game.thirdlogin

import android.app.Activity
import signin.SignIn

/** VK sign-in: its screen answers with request code 1211 (uid, token, error). */
object VKLoginHelper {
    fun login(activity: Activity) {
        activity.startActivityForResult(SignIn.intent(activity, "14"), 1211)
    }
}

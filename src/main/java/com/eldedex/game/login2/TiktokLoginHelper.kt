package com.eldedex.game.login2

import android.app.Activity
import signin.SignIn

/** TikTok sign-in: its screen answers with request code 1024 (Access_Token, Code_Verifier, error). */
object TiktokLoginHelper {
    fun login(activity: Activity) {
        activity.startActivityForResult(SignIn.intent(activity, "27"), 1024)
    }
}

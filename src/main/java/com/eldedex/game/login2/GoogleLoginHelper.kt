package com.eldedex.game.login2

import android.app.Activity
import android.content.Intent

object GoogleLoginHelper {
    fun login(activity: Activity, callback: LoginCallback) {
        TODO("third-party sign-in")
    }

    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        TODO("third-party sign-in")
    }
}

package com.eldedex.game.login2

import android.app.Activity
import android.content.Intent

class FacebookHelper {
    fun setCallback(callback: LoginCallback) {
        TODO("third-party sign-in")
    }

    fun login(activity: Activity?) {
        TODO("third-party sign-in")
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TODO("third-party sign-in")
    }
}

package com.eldedex.game.login2

import android.app.Activity
import android.content.Intent

class AppleHelper {
    fun setCallback(callback: LoginCallback) {
        TODO("third-party sign-in")
    }

    fun login(activity: Activity?) {
        TODO("third-party sign-in")
    }

}

package com.eldedex.game.login2

import android.app.Activity
import android.content.Intent

class LineHelper {
    fun initialize(activity: Activity, callback: LoginCallback) {
        TODO("third-party sign-in")
    }

    fun login(activity: Activity?) {
        TODO("third-party sign-in")
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TODO("third-party sign-in")
    }
}

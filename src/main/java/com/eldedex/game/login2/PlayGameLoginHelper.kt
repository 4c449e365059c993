package com.eldedex.game.login2

import android.app.Activity

object PlayGameLoginHelper {
    fun login(activity: Activity, callback: LoginCallback) {
        TODO("third-party sign-in")
    }
}

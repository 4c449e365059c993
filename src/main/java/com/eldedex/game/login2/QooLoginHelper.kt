package com.eldedex.game.login2

import android.app.Activity

object QooLoginHelper {
    fun login(activity: Activity, callback: LoginCallback) {
        TODO("third-party sign-in")
    }
}

package com.eldedex.game.login2

import android.app.Activity

object TiktokLoginHelper {
    fun login(activity: Activity) {
        TODO("third-party sign-in")
    }
}

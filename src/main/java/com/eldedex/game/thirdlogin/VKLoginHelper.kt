package com.eldedex.game.thirdlogin

import android.app.Activity

object VKLoginHelper {
    fun login(activity: Activity) {
        TODO("third-party sign-in")
    }
}

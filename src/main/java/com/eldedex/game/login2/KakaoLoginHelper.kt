package com.eldedex.game.login2

import android.content.Context

object KakaoLoginHelper {
    fun login(context: Context, callback: LoginCallback) {
        TODO("third-party sign-in")
    }
}

package com.eldedex.game.login2

import android.content.Context
import signin.SignIn

/** Kakao sign-in: answers through the callback. */
object KakaoLoginHelper {
    fun login(context: Context, callback: LoginCallback) {
        SignIn.signIn(context, "31", SignInReply("31", callback))
    }
}

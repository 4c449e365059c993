package com.eldedex.game.thirdlogin

import android.app.Activity
import android.content.Intent
import com.eldedex.game.login2.LoginCallback

class TGLoginActivity : Activity() {
    companion object {
        fun login(activity: Activity) {
            TODO("third-party sign-in")
        }

        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: LoginCallback) {
            TODO("third-party sign-in")
        }
    }
}

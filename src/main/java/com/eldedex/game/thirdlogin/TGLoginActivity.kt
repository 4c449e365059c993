/*
 * login starts the provider "32" sign-in screen for result under request code 1332. The host must
 * pass its onActivityResult arguments and a LoginCallback to handleActivityResult, which ignores
 * other request codes and reports through a SignInReply tagged "32".
 */
package com.eldedex.game.thirdlogin

import android.app.Activity
import android.content.Intent
import com.eldedex.game.login2.LoginCallback
import com.eldedex.game.login2.SignInReply
import signin.SignIn

/** Telegram sign-in: its screen answers through the host's activity result. */
class TGLoginActivity {
    companion object {
        private const val REQUEST_CODE = 1332

        fun login(activity: Activity) {
            activity.startActivityForResult(SignIn.intent(activity, "32"), REQUEST_CODE)
        }

        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: LoginCallback) {
            if (requestCode == REQUEST_CODE) SignIn.handleResult(resultCode, data, SignInReply("32", callback))
        }
    }
}

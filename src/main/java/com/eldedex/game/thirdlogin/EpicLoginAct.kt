/*
 * launch does nothing unless the activity implements LoginListener. Otherwise it starts the
 * sign-in for provider "33" and maps its three outcomes onto that host: success to
 * onThirdPartyLogin, cancel to onCancel and failure to onErrorMessage.
 */
package com.eldedex.game.thirdlogin

import android.app.Activity
import com.eldedex.game.login2.LoginListener
import signin.SignIn

/** Epic sign-in: the answer goes straight to the login host that launched it. */
class EpicLoginAct {
    companion object {
        fun launch(activity: Activity) {
            val host = activity as? LoginListener ?: return
            SignIn.signIn(activity, "33", object : SignIn.Listener {
                override fun onSignedIn(account: SignIn.Account) {
                    // The access token fills the code slot, did is empty, and name and openId fill
                    // unionid and openId.
                    host.onThirdPartyLogin(account.accessToken, "", "33", account.name, account.openId)
                }

                override fun onCanceled() {
                    host.onCancel()
                }

                override fun onFailed(message: String) {
                    host.onErrorMessage(message)
                }
            })
        }
    }
}

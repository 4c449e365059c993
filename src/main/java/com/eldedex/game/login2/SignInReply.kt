package com.eldedex.game.login2

import signin.SignIn

/** Hands a provider's sign-in answer to the login screen's callback, under the provider's open type. */
internal class SignInReply(private val openType: String, private val callback: LoginCallback) : SignIn.Listener {
    override fun onSignedIn(account: SignIn.Account) {
        callback.onSuccess(account.openId, account.name, account.accessToken, "", openType)
    }

    override fun onCanceled() {
        callback.onCancel(openType)
    }

    override fun onFailed(message: String) {
        callback.onError(openType, message)
    }
}

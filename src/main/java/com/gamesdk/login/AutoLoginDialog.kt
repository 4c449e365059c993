package com.gamesdk.login

import androidx.fragment.app.DialogFragment

/** Offers the saved account: log in with its token, or choose another way. */
class AutoLoginDialog : DialogFragment() {
    interface Callback {
        fun onLoginWithToken(token: String)
        fun onCancel()
    }

    fun submit() {
        TODO("login screens")
    }

    companion object {
        @JvmStatic
        fun newInstance(username: String, token: String, callback: Callback): AutoLoginDialog = TODO("login screens")
    }
}

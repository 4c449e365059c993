package com.gamesdk.core

import com.eldedex.game.login2.BasePresenter

/** Binds an email to the current (guest) account. */
class BindEmailPresenter(view: AppContextProvider) : BasePresenter<BindEmailPresenter.AppContextProvider>(view) {
    interface AppContextProvider {
        fun onBindSuccess()
        fun onBindError(error: ApiError)
        fun onErrorMessage(error: String)
        fun onCodeSent()
    }

    fun sendCode(email: String, type: Int) {
        TODO("account screens")
    }

    fun bindEmail(email: String, code: String, password: String) {
        TODO("account screens")
    }
}

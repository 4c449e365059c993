package com.gamesdk.core

import com.eldedex.game.login2.BasePresenter

/** Changes the password of the current account. */
class ChangePasswordPresenter(view: AppContextProvider) : BasePresenter<ChangePasswordPresenter.AppContextProvider>(view) {
    interface AppContextProvider {
        fun showError(msg: String)
        fun onChangeSuccess()
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        TODO("account screens")
    }
}

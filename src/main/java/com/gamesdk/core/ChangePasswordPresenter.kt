/*
 * Posts the old and new password with the session token to /user/changePassword. The outcome is
 * reported on the main thread to the view, when getView returns one, and errors reach the view
 * only as the server's message.
 */
package com.gamesdk.core

import com.eldedex.game.login2.BasePresenter
import com.eldedex.game.login2.LoginStatsReporter
import com.eldedex.game.login2.RequestCallback
import com.eldedex.game.login2.SessionManager
import org.json.JSONObject

/** Changes the password of the current account. */
class ChangePasswordPresenter(view: AppContextProvider) : BasePresenter<ChangePasswordPresenter.AppContextProvider>(view) {
    interface AppContextProvider {
        fun showError(msg: String)
        fun onChangeSuccess()
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        val params = JSONObject().put("authToken", SessionManager.authToken)
            .put("oldPassword", oldPassword).put("newPassword", newPassword)
        LoginStatsReporter.post("/user/changePassword", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The result data is not read; success alone is reported.
                getView()?.onChangeSuccess()
            }

            override fun onFailed(error: ApiError) {
                getView()?.showError(error.message)
            }
        })
    }
}

/*
 * sendCode asks the server for an email code, and bindEmail submits the email, that code and a new
 * password together with the session token. Each answer arrives on the main thread and is passed
 * to the view when getView returns one, so a missing view drops the answer.
 */
package com.gamesdk.core

import android.util.Log
import com.eldedex.game.login2.BasePresenter
import com.eldedex.game.login2.LoginStatsReporter
import com.eldedex.game.login2.RequestCallback
import com.eldedex.game.login2.SessionManager
import org.json.JSONObject

/** Binds an email to the current (guest) account. */
class BindEmailPresenter(view: AppContextProvider) : BasePresenter<BindEmailPresenter.AppContextProvider>(view) {
    interface AppContextProvider {
        fun onBindSuccess()
        fun onBindError(error: ApiError)
        fun onErrorMessage(error: String)
        fun onCodeSent()
    }

    fun sendCode(email: String, type: Int) {
        LoginStatsReporter.requestEmailCode(email, type, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onCodeSent()
            }

            // A failed code request reports only the message, while a failed bind passes the whole
            // ApiError with its code.
            override fun onFailed(error: ApiError) {
                getView()?.onErrorMessage(error.message)
            }
        })
    }

    /** On success the session holds the account as the email account it has become. */
    fun bindEmail(email: String, code: String, password: String) {
        val params = JSONObject().put("authToken", SessionManager.authToken)
            .put("email", email).put("code", code).put("password", password)
        LoginStatsReporter.post("/user/bindEmail", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The success data is given to parseLoginData as a login answer with open type
                // "13" before the view is told, so onBindSuccess runs after the session was
                // parsed.
                SessionManager.parseLoginData(result.toString(), "13")
                getView()?.onBindSuccess()
            }

            override fun onFailed(error: ApiError) {
                Log.d(TAG, "bind failed ${error.code} ${error.message}")
                getView()?.onBindError(error)
            }
        })
    }

    private companion object {
        const val TAG = "BindEmailPresenter"
    }
}

/*
 * Requests a verification code and checks a token through LoginStatsReporter, passing each outcome
 * to the attached VerifyView. getView() is read only when the response arrives, and the safe call
 * drops the result if it returns null.
 */
package com.eldedex.game.login2

import com.gamesdk.core.ApiError
import org.json.JSONObject

/**
 * 发送请求与校验 token 的 Presenter
 */
class VerifyPresenter(view: VerifyView) : BasePresenter<VerifyPresenter.VerifyView>(view) {

    fun sendCode() {
        LoginStatsReporter.sendCode(object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onCodeSent()
            }

            override fun onFailed(error: ApiError) {
                // The ApiError message is shown as it is; verify failures go to a separate view
                // method, so the view can tell the two kinds of failure apart.
                getView()?.showSendError(error.message)
            }
        })
    }

    fun verifyToken(token: String) {
        LoginStatsReporter.verify(token, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onVerified()
            }

            override fun onFailed(error: ApiError) {
                getView()?.showVerifyError(error.message)
            }
        })
    }

    interface VerifyView {
        fun onVerified()
        fun showSendError(message: String)
        fun onCodeSent()
        fun showVerifyError(message: String)
    }
}

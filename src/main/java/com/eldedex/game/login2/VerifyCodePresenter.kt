/*
 * Asks LoginStatsReporter to send an email verification code and reports the result to the
 * attached view. The email and type are passed back unchanged in both callbacks, and a result that
 * arrives while getView() returns null is dropped.
 */
package com.eldedex.game.login2

import com.gamesdk.core.ApiError
import org.json.JSONObject

abstract class VerifyCodePresenter<V : VerifyCodePresenter.CodeView> constructor(view: V) : BasePresenter<V>(view) {

    interface CodeView {
        fun onCodeSent(email: String, type: Int)
        fun onSendCodeFailed(email: String, type: Int, message: String)
    }

    fun sendEmailCode(email: String, type: Int) {
        LoginStatsReporter.requestEmailCode(email, type, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onCodeSent(email, type)
            }

            override fun onFailed(error: ApiError) {
                // The ApiError's message is passed on as the failure text.
                getView()?.onSendCodeFailed(email, type, error.message)
            }
        })
    }
}

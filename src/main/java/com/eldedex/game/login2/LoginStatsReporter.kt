/*
 * Every request goes through post, which joins the ServerUrl setting with a path, sends the JSON
 * body on a new thread and delivers the parsed answer to its callback on the main thread. An
 * answer code of 0 counts as success; anything else, including no answer at all, becomes an
 * ApiError. The tracking and email-code calls add the session's auth token and differ only in path
 * and fields.
 */
package com.eldedex.game.login2

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.eldedex.game.GameConfig
import com.gamesdk.core.ApiError
import ft.game.net.HttpClient
import org.json.JSONObject

/**
 * The SDK's client of the account server: posts a request off the main thread and answers on it,
 * and reports what the login screens show.
 */
object LoginStatsReporter {
    private const val TAG = "LoginStatsReporter"
    private val mainHandler = Handler(Looper.getMainLooper())

    /** For reports whose answer nobody waits for. */
    @JvmField
    val LOG_ONLY = object : RequestCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {}

        override fun onFailed(error: ApiError) {
            Log.d(TAG, "report failed ${error.code} ${error.message}")
        }
    }

    fun post(path: String, params: JSONObject, callback: RequestCallback<JSONObject>) {
        // ServerUrl comes from the bundled settings read by PrefsUtil, and the path is appended as
        // is, e.g. base plus "/user/sendCode".
        val url = PrefsUtil.getString(GameConfig.getInstance().context, "ServerUrl") + path
        Thread {
            val answer = HttpClient.post(url, params.toString())
            mainHandler.post {
                // A null answer, or one without a code field, maps to -1; its message then falls
                // back to "network error".
                val code = answer?.optInt("code", -1) ?: -1
                if (code == 0) {
                    // A success without a data object still reaches onSuccess, as an empty
                    // JSONObject.
                    callback.onSuccess(answer!!.optJSONObject("data") ?: JSONObject())
                } else {
                    callback.onFailed(ApiError(code, answer?.optString("message") ?: "network error"))
                }
            }
        }.start()
    }

    private fun track(event: String) {
        post("/event/track", JSONObject().put("authToken", SessionManager.authToken).put("event", event), LOG_ONLY)
    }

    fun reportShow() = track("login_view_show")

    fun onRegisterViewCreated() = track("register_view_show")

    fun requestEmailCode(email: String, type: Int, callback: RequestCallback<JSONObject>) {
        val params = JSONObject().put("email", email).put("type", type).put("authToken", SessionManager.authToken)
        post("/user/sendCode", params, callback)
    }

    /** Sends a code to the current account's email, before it is changed. */
    fun sendCode(callback: RequestCallback<JSONObject>) {
        // The account's username serves as the address here; with no user in the session an empty
        // address is sent.
        requestEmailCode(SessionManager.userData?.username ?: "", 3, callback)
    }

    fun verify(token: String, callback: RequestCallback<JSONObject>) {
        post("/user/verifyEmail", JSONObject().put("authToken", SessionManager.authToken).put("code", token), callback)
    }
}

/*
 * Sends the account server requests of the login screens. Each login flavour builds its JSON
 * parameters and hands them to loginRequest with the open type the session should store.
 * loginRequest records whether the login used a saved token, parses the answer into SessionManager
 * and reports to the view, which may be gone by then. The reset flow chains requests: checkAccount
 * leads to a type-4 email code, and commitReset ends in an ordinary password login.
 */
package com.gamesdk.login

import android.util.Log
import com.eldedex.game.GameConfig
import com.eldedex.game.QuickGameManager
import com.eldedex.game.login.HWLoginActivity
import com.eldedex.game.login2.LastLoginHolder
import com.eldedex.game.login2.LoginStatsReporter
import com.eldedex.game.login2.RequestCallback
import com.eldedex.game.login2.SessionManager
import com.eldedex.game.login2.VerifyCodePresenter
import com.gamesdk.core.ApiError
import org.json.JSONObject

/**
 * The login host's requests to the account server. Every login answer is stored in the session
 * under the open type of the login, then the view is told.
 */
class LoginPresenter(view: View) : VerifyCodePresenter<LoginPresenter.View>(view) {

    interface View : VerifyCodePresenter.CodeView {
        fun onErrorMessage(message: String)
        fun onLoginFailed(message: String)
        fun onAccountLoginSuccess()
        fun onAccountLoginFailed(message: String)
        fun onLoginReady()
    }

    private fun deviceId(): String = QuickGameManager.getInstance().getDeviceId(GameConfig.getInstance().context)

    /**
     * tokenLogin chooses which view callback hears a server failure and is saved as
     * LastLoginHolder.authLogin on success.
     */
    private fun loginRequest(path: String, params: JSONObject, openType: String, tokenLogin: Boolean) {
        LoginStatsReporter.post(path, params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Set before parsing, so it is saved even when the login data turn out invalid.
                LastLoginHolder.authLogin = tokenLogin
                // An answer the session can't parse counts as a failed account login, not a
                // success.
                if (SessionManager.parseLoginData(result.toString(), openType)) {
                    getView()?.onAccountLoginSuccess()
                } else {
                    getView()?.onAccountLoginFailed("invalid login data")
                }
            }

            override fun onFailed(error: ApiError) {
                Log.d("LoginPresenter", "$path failed ${error.code} ${error.message}")
                // A refused saved token goes to onLoginFailed, so the view can show the login
                // screen again; other logins stay on their form through onAccountLoginFailed.
                if (tokenLogin) {
                    getView()?.onLoginFailed(error.message)
                } else {
                    getView()?.onAccountLoginFailed(error.message)
                }
            }
        })
    }

    fun login(account: String, password: String) {
        val params = JSONObject().put("account", account).put("password", password).put("deviceId", deviceId())
        // Password logins are stored under open type "13", the same type register uses.
        loginRequest("/user/login", params, "13", false)
    }

    fun guestLogin() {
        // Guest logins are identified only by the device id and are stored under open type "1".
        loginRequest("/user/guest", JSONObject().put("deviceId", deviceId()), "1", false)
    }

    /** Logs in with a saved token; a refused token sends the user back to the login screen. */
    fun autoLogin(token: String) {
        // The saved token is sent with the last login's open type, so the session keeps naming the
        // provider of that login.
        loginRequest("/user/token", JSONObject().put("authToken", token), LastLoginHolder.getLastLoginInfo().lastOpenType, true)
    }

    fun register(account: String, password: String, code: String?, referralCode: String) {
        // A null code is sent as an empty string.
        val params = JSONObject().put("email", account).put("password", password).put("code", code ?: "")
            .put("referralCode", referralCode).put("deviceId", deviceId())
        loginRequest("/user/register", params, "13", false)
    }

    fun thirdPartyLogin(openId: String?, code: String?, did: String?, type: String, unionid: String?) {
        // The provider's open type as it reported it, else the one the login screen set before starting it;
        // it names the provider in the saved last login.
        val provider = type.ifEmpty { HWLoginActivity.openType }
        // Null provider values are sent as empty strings, so every key is present in the request.
        val params = JSONObject().put("openType", provider).put("openId", openId ?: "").put("accessToken", code ?: "")
            .put("appToken", did ?: "").put("name", unionid ?: "").put("deviceId", deviceId())
        loginRequest("/user/thirdLogin", params, provider, false)
    }

    /** Asks for a reset code (type 4) once the account is known. */
    fun checkAccount(account: String) {
        LoginStatsReporter.post("/user/checkAccount", JSONObject().put("account", account), object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                sendEmailCode(account, 4)
            }

            override fun onFailed(error: ApiError) {
                // A failed check is reported as a failed type-4 code send, the same callback a
                // refused code request reaches.
                getView()?.onSendCodeFailed(account, 4, error.message)
            }
        })
    }

    fun commitReset(account: String, password: String, newPassword: String, code: String) {
        val params = JSONObject().put("account", account).put("code", code).put("newPassword", newPassword)
        LoginStatsReporter.post("/user/resetPassword", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A successful reset logs in with the new password, so the view hears of it
                // through the login callbacks.
                login(account, newPassword)
            }

            override fun onFailed(error: ApiError) {
                getView()?.onAccountLoginFailed(error.message)
            }
        })
    }
}

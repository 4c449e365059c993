/*
 * Shows the invite-code screen; its submit button passes the trimmed code to activate. activate
 * posts the session's auth token with the code to the activation endpoint. On success, the answer
 * is stored as the session's login data and the host activity is told the login is complete, if it
 * implements ConfirmListener. The button stays disabled from the request until either callback, so
 * one submit sends one request.
 */
package com.gamesdk.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.eldedex.game.R
import com.eldedex.game.login2.BaseFragment2
import com.eldedex.game.login2.LastLoginHolder
import com.eldedex.game.login2.LoginStatsReporter
import com.eldedex.game.login2.RequestCallback
import com.eldedex.game.login2.SessionManager
import com.eldedex.game.login2.ToastHelper
import com.gamesdk.core.ApiError
import org.json.JSONObject

/** The invite-code screen of an account that needs activation. */
class InviteFragment : BaseFragment2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_invite, container, false)
        val input = view.findViewById<EditText>(R.id.et_invite_code)
        view.findViewById<View>(R.id.btn_submit).setOnClickListener { activate(it, input.text.toString().trim()) }
        return view
    }

    /** The activated account's login data replaces the session's; the host then finishes the login. */
    private fun activate(button: View, code: String) {
        // An empty or blank code shows a message and sends nothing.
        if (code.isEmpty()) {
            ToastHelper.showToastRes(activity, R.string.hw_error_invite_empty)
            return
        }
        button.isEnabled = false
        val params = JSONObject().put("authToken", SessionManager.authToken).put("inviteCode", code)
        LoginStatsReporter.post("/user/activate", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                button.isEnabled = true
                // The stored open type is taken from the last login, since the activation request
                // carries none.
                SessionManager.parseLoginData(result.toString(), LastLoginHolder.getLastLoginInfo().lastOpenType)
                (activity as? ConfirmListener)?.onLoginCompleted()
            }

            override fun onFailed(error: ApiError) {
                button.isEnabled = true
                // The server's error message is shown and the user can submit again.
                ToastHelper.showToast(activity, error.message)
            }
        })
    }
}

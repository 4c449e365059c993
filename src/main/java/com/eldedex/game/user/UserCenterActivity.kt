/*
 * Shows the logged-in account from SessionManager at once, then on every resume asks the server's
 * /user/center for fresh data and shows the account again. The buttons open the bind, password and
 * email screens, or log out. Coming back from those screens triggers onResume, so changes made
 * there appear here. Whether an email is bound decides which buttons are visible.
 */
package com.eldedex.game.user

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.eldedex.game.QuickGameManager
import com.eldedex.game.R
import com.eldedex.game.base.BaseActivity
import com.eldedex.game.login2.LoginStatsReporter
import com.eldedex.game.login2.RequestCallback
import com.eldedex.game.login2.SessionManager
import com.eldedex.game.user.activity.ChangePwdActivity
import com.eldedex.game.user.activity.EmailBindChangeActivity
import com.gamesdk.core.ApiError
import org.json.JSONObject

/** The user center: the account and its bound email, and the account screens. */
class UserCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_user_center)
        findViewById<View>(R.id.ib_exit).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_uc_bind_email).setOnClickListener { BindEmailActivity.start(this) }
        findViewById<View>(R.id.btn_uc_change_pwd).setOnClickListener { ChangePwdActivity.start(this) }
        findViewById<View>(R.id.btn_uc_change_email).setOnClickListener { EmailBindChangeActivity.start(this) }
        findViewById<View>(R.id.btn_uc_logout).setOnClickListener {
            QuickGameManager.getInstance().logout(this)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The session ends on logout, also after a password change.
        if (!SessionManager.isLoggedIn) {
            finish()
            return
        }
        // Cached session data is drawn first, while the request is still running.
        showAccount()
        // Fresh account data, so a bind or an email change made on another screen shows here.
        val params = JSONObject().put("authToken", SessionManager.authToken)
        LoginStatsReporter.post("/user/center", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The whole data object is parsed as user-center data and its bindInfo, if
                // present, as bind data, before the account is redrawn.
                SessionManager.parseUserCenterData(result.toString())
                result.optJSONObject("bindInfo")?.let { SessionManager.parseBindData(it.toString()) }
                showAccount()
            }

            override fun onFailed(error: ApiError) {
                // On failure the screen keeps showing the cached data.
                Log.d(TAG, "user center failed ${error.code} ${error.message}")
            }
        })
    }

    private fun showAccount() {
        val user = SessionManager.userData ?: return
        // Center data counts only when its uid matches the session user, so data left from another
        // account is ignored. For example, center uid 7 with user uid 8 falls back to the
        // session's own username and uid.
        val center = SessionManager.userCenterData?.takeIf { it.uid == user.uid }
        val bind = SessionManager.buildQGUserBindInfo()
        text(R.id.tv_uc_account, getString(R.string.hw_uc_account, center?.username ?: user.username))
        text(R.id.tv_uc_uid, getString(R.string.hw_uc_uid, center?.uid ?: user.uid))
        // The email name is shown only when bindEmail is true; otherwise the "none" string is
        // shown.
        val email = if (bind.bindEmail) bind.emailAccountName else getString(R.string.hw_uc_email_none)
        text(R.id.tv_uc_email, getString(R.string.hw_uc_email, email))
        // An account with a bound email has a password; one without can bind an email.
        findViewById<View>(R.id.btn_uc_bind_email).visibility = if (bind.bindEmail) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btn_uc_change_pwd).visibility = if (bind.bindEmail) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_uc_change_email).visibility = if (bind.bindEmail) View.VISIBLE else View.GONE
    }

    private fun text(id: Int, value: String) {
        findViewById<TextView>(id).text = value
    }

    private companion object {
        const val TAG = "UserCenterActivity"
    }
}

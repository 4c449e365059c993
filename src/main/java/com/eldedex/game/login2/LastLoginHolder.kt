package com.eldedex.game.login2

import android.content.Context
import com.eldedex.game.GameConfig
import com.eldedex.game.innerbean.LastLoginInfo

/**
 * Keeps the last login on the device (open type, account name, token) and the accounts used on it,
 * newest first.
 */
object LastLoginHolder {
    private const val PREFS = "qg_last_login"
    private const val HISTORY_SEPARATOR = "\n"

    /** True while the login in progress is a token login. */
    var authLogin = false

    private fun prefs() = GameConfig.getInstance().context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getLastLoginInfo(): LastLoginInfo {
        val prefs = prefs()
        val info = LastLoginInfo()
        info.lastOpenType = prefs.getString("openType", "") ?: ""
        info.lastUserName = prefs.getString("userName", "") ?: ""
        info.lastAuthToken = prefs.getString("authToken", "") ?: ""
        info.authLogin = authLogin
        info.historyAccount = history()
        return info
    }

    private fun history(): List<String> =
        (prefs().getString("history", "") ?: "").split(HISTORY_SEPARATOR).filter { it.isNotEmpty() }

    /** Saves the login just stored in the session under the given open type. */
    fun saveOpenType(openType: String) {
        val user = SessionManager.userData
        val editor = prefs().edit().putString("openType", openType)
        if (user != null) {
            editor.putString("userName", user.username).putString("authToken", SessionManager.authToken ?: "")
            val accounts = listOf(user.username) + history().filter { it != user.username }
            editor.putString("history", accounts.joinToString(HISTORY_SEPARATOR))
        }
        editor.apply()
    }

    fun removeHistoryAccount(account: String) {
        prefs().edit().putString("history", history().filter { it != account }.joinToString(HISTORY_SEPARATOR)).apply()
    }

    /** Forgets the saved token, so the next start shows the login screen. */
    fun clearToken() {
        prefs().edit().remove("authToken").apply()
    }
}

package com.eldedex.game.login2

import org.json.JSONObject

/** Reports a new user to the account server. */
object NewUserTracker {
    fun report(uid: String, uname: String, openType: String) {
        val params = JSONObject().put("uid", uid).put("uname", uname).put("openType", openType)
        LoginStatsReporter.post("/user/newUser", params, LoginStatsReporter.LOG_ONLY)
    }
}

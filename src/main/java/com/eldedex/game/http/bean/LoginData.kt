package com.eldedex.game.http.bean

/** The data of a login answer. */
class LoginData {
    var authToken: String? = null
    var userData: UserData? = null
    var tips: String? = null
    var tipsId: Long? = null
    var checkRealName: Boolean = false
}

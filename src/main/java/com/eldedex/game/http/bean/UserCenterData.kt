package com.eldedex.game.http.bean

import com.eldedex.game.innerbean.BindInfo

/** The account as the user center shows it. */
class UserCenterData {
    var uid: String = ""
    var username: String = ""
    var isGuest: Boolean = false
    var bindInfo: BindInfo? = null
}

package com.eldedex.game.bean

/** The logged-in user as the game sees it. */
class QGUserData {
    var uid: String = ""
    var displayUid: String = ""
    var userName: String = ""
    var token: String = ""
    var isGuest: Boolean = false
    var isNewUser: Boolean = false
    var preReg: Boolean = false
    var openType: String = ""
}

package com.eldedex.game.innerbean

/** The last login kept on the device, and the accounts used on it. */
class LastLoginInfo {
    var lastOpenType: String = ""
    var lastUserName: String = ""
    var lastAuthToken: String = ""
    var authLogin: Boolean = false
    var historyAccount: List<String?> = emptyList()
}

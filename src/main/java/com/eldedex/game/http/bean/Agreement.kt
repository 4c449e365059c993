package com.eldedex.game.http.bean

/** The agreement links of the init data. */
class Agreement {
    var userUrl: String = ""
    var privacyUrl: String = ""
}

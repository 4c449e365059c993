/*
 * Gson's target for the user of a login answer, with empty-string or false defaults for fields the
 * answer leaves out.
 */
package com.eldedex.game.http.bean

import com.eldedex.game.innerbean.BindInfo

/** The user of a login answer. */
class UserData {
    var uid: String = ""
    var displayUid: String = ""
    var username: String = ""
    var token: String = ""
    var isGuest: Boolean = false
    var isNewUser: Boolean = false
    var isPreRegister: Boolean = false
    /**
     * Nullable here, unlike QGUserData's openType, which starts as an empty string.
     */
    var openType: String? = null
    var needActive: Boolean = false
    var mobile: String? = null
    var bindInfo: BindInfo? = null
}

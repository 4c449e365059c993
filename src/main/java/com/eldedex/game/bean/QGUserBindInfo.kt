/*
 * Holds one bound flag and one nullable account name per platform, all false and null until set.
 */
package com.eldedex.game.bean

/** Which accounts the user has bound, as the game sees it. */
class QGUserBindInfo {
    var bindFacebook: Boolean = false
    var fbAccountName: String? = null
    var bindGoogle: Boolean = false
    var googleAccountName: String? = null
    var bindEmail: Boolean = false
    var emailAccountName: String? = null
    var bindVk: Boolean = false
    var vkAccountName: String? = null
    var bindPlay: Boolean = false
    var playAccountName: String? = null
    var bindLine: Boolean = false
    var lineAccountName: String? = null
    var bindTwitter: Boolean = false
    var twitterAccountName: String? = null
    var bindNaver: Boolean = false
    var naverAccountName: String? = null
    /**
     * The 94Hi entry has a flag only, with no account name.
     */
    var bind94Hi: Boolean = false
    var bindTapTap: Boolean = false
    var tapTapAccountName: String? = null
    var bindPPID: Boolean = false
    var ppidAccountName: String? = null
    var bindApple: Boolean = false
    var appleAccountName: String? = null
    var bindTikTok: Boolean = false
    var tiktokAccountName: String? = null
    var bindKaKao: Boolean = false
    var kakaoAccountName: String? = null
    /**
     * Phone uses a non-null number that starts empty, instead of a nullable name.
     */
    var bindPhone: Boolean = false
    var phoneNum: String = ""
}

/*
 * Gson fills this class from the /sdk/init answer. The companion's flags read
 * SessionManager.initData on every access, so they follow the last stored init data rather than
 * any particular instance.
 */
package com.eldedex.game.http.bean

import com.eldedex.game.login2.SessionManager

/**
 * The init data of the account server. The login screens read which login types to show from the
 * companion, which follows the login types of the current init data (open-type codes).
 */
class InitData {
    /**
     * Open-type codes as strings. For example, ["1", "8"] makes showGuestLogin and showGoogleLogin
     * true and every other shows()-based flag false.
     */
    var loginTypes: List<String> = emptyList()
    var productConfig: ProductConfig = ProductConfig()
    var agreement: Agreement? = null
    var cdKeyLogin: Boolean = false

    class ProductConfig {
        var guestShowBind: Boolean = false
        var closeBdMailVerify: Boolean = false
        var regMailVerify: Boolean = false
        /**
         * Null when the answer carries no invite settings.
         */
        var regInvite: RegInvite? = null
    }

    class RegInvite {
        var isOpen: Boolean = false
    }

    companion object {
        private fun shows(openType: String) = SessionManager.initData.loginTypes.contains(openType)

        /**
         * CD-key login comes from its own boolean, not from loginTypes.
         */
        val showCDKeyLogin: Boolean get() = SessionManager.initData.cdKeyLogin
        val showGuestLogin: Boolean get() = shows("1")
        val showFBLogin: Boolean get() = shows("6")
        val showGoogleLogin: Boolean get() = shows("8")
        val showNaverLogin: Boolean get() = shows("9")
        val showTwitterLogin: Boolean get() = shows("10")
        val showLineLogin: Boolean get() = shows("11")
        val showEmailLogin: Boolean get() = shows("13")
        val showVKLogin: Boolean get() = shows("14")
        val showAppleLogin: Boolean get() = shows("16")
        val showPlayGameLogin: Boolean get() = shows("17")
        val showTapTapLogin: Boolean get() = shows("21")
        val showQooLogin: Boolean get() = shows("24")
        val showTiktok: Boolean get() = shows("27")
        val showKaKaoLogin: Boolean get() = shows("31")
        val showTelegramLogin: Boolean get() = shows("32")
        val showEpicLogin: Boolean get() = shows("33")
    }
}

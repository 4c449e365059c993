/*
 * Mapped from the server's bind data: each platform is an Item holding whether it is bound and the
 * linked account's name.
 */
package com.eldedex.game.innerbean

/** The accounts bound to the user, one entry per platform. */
class BindInfo {
    var bindFB: Item? = null
    var bindGoogle: Item? = null
    var bindEmail: Item? = null
    var bindVK: Item? = null
    var bindPlay: Item? = null
    var bindLine: Item? = null
    var bindTwitter: Item? = null
    var bindNaver: Item? = null
    var bd94hi: Item? = null
    var bdTapTap: Item? = null
    var bdPPID: Item? = null
    var signApple: Item? = null
    var bdTiktok: Item? = null
    var bdKakao: Item? = null

    /**
     * A null entry carries no bind state at all, which differs from an Item whose isBind is false.
     */
    class Item {
        var isBind: Boolean = false
        var otherAccountName: String? = null
    }
}

package com.eldedex.game.login2

/** What the register screen asks of its host. */
interface RegisterCallback {
    fun onRegisterSubmit(account: String, password: String, code: String?, referralCode: String)
    fun onSendEmailCode(emailAddr: String, codeType: Int)
}

package com.gamesdk.login

import com.eldedex.game.login2.BaseFragment2

/** Forgot password, step 2: the code and the new password. */
class ResetPasswordFragment : BaseFragment2() {
    fun setAccount(account: String) {
        TODO("register and reset")
    }
}

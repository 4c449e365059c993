package com.gamesdk.login

import com.eldedex.game.login2.BaseFragment2

/** Forgot password, step 1: the account that gets the code. */
class ResetFragment : BaseFragment2()

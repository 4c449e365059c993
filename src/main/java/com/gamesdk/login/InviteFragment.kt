package com.gamesdk.login

import com.eldedex.game.login2.BaseFragment2

/** The invite-code screen of an account that needs activation. */
class InviteFragment : BaseFragment2()

package com.gamesdk.login

import com.eldedex.game.GameConfig
import com.eldedex.game.login2.BaseFragment
import com.eldedex.game.login2.GSLoginFragment
import com.eldedex.game.login2.LoginFragment
import com.eldedex.game.login2.PrefsUtil

/** The first login screen, as the SDK settings name it ("LoginUI": "v2" is the chooser). */
object LoginFragmentFactory {
    fun create(): BaseFragment =
        if (PrefsUtil.getString(GameConfig.getInstance().context, "LoginUI") == "v2") LoginFragment() else createDefault()

    fun createDefault(): BaseFragment = GSLoginFragment()
}

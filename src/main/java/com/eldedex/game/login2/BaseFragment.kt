package com.eldedex.game.login2

import com.eldedex.game.mvp.MvpBaseActivity

/** Base of the login screens: the host they report to and its loading view. */
open class BaseFragment : BaseFragment2() {
    var loginListener: LoginListener? = null

    fun setHost(host: LoginListener) {
        loginListener = host
    }

    fun showLoading(message: String) {
        (activity as? MvpBaseActivity<*>)?.showLoading(message)
    }

    fun dismissLoading() {
        (activity as? MvpBaseActivity<*>)?.dismissLoading()
    }
}

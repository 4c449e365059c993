/*
 * Turns each login step into one LoginEvent and passes it, with an optional text parameter, to the
 * listener the game set. With no listener set, every call does nothing. The @JvmStatic members are
 * callable from Java as static methods; the others only through the object instance.
 */
package com.eldedex.game.login2

import com.eldedex.game.listener.LoginEventTraceListener
import com.eldedex.game.listener.LoginEventTraceListener.LoginEvent

/** Sends each step of the login to the trace listener the game set. */
object LoginInitializer {
    @JvmStatic
    var listener: LoginEventTraceListener? = null

    /**
     * The parameter defaults to empty text; only the Google and Facebook error events pass a
     * message.
     */
    private fun trace(event: LoginEvent, param: String = "") {
        listener?.onEvent(event, param)
    }

    @JvmStatic fun prepareStart() = trace(LoginEvent.LOGIN_START)
    @JvmStatic fun initialize() = trace(LoginEvent.FIRST_LOGIN_START)
    @JvmStatic fun onAutoLoginStart() = trace(LoginEvent.AUTO_LOGIN_START)
    @JvmStatic fun onLoginViewShown() = trace(LoginEvent.SHOW_LOGIN_VIEW)
    fun trackOnCreate() = trace(LoginEvent.FIRST_SHOW_LOGIN_VIEW)
    fun trackBackPressed() = trace(LoginEvent.CLICK_VIEW_BACK)
    fun trackGoogleClick() = trace(LoginEvent.GOOGLE_LOGIN_START)
    fun trackGoogleSuccess() = trace(LoginEvent.GOOGLE_LOGIN_END_WITH_SUCCESS)
    fun trackGoogleError(error: String) = trace(LoginEvent.GOOGLE_LOGIN_END_WITH_FAILED, error)
    fun trackGoogleCancel() = trace(LoginEvent.GOOGLE_LOGIN_END_WITH_CANCEL)
    fun trackFacebookClick() = trace(LoginEvent.FACEBOOK_LOGIN_START)
    fun trackFacebookSuccess() = trace(LoginEvent.FACEBOOK_LOGIN_END_WITH_SUCCESS)
    fun trackFacebookError(error: String) = trace(LoginEvent.FACEBOOK_LOGIN_END_WITH_FAILED, error)
    fun trackFacebookCancel() = trace(LoginEvent.FACEBOOK_LOGIN_END_WITH_CANCEL)
}

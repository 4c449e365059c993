/*
 * Shows the login choices and routes them. At view creation it binds the buttons, hides each
 * provider whose InitData flag is off, and picks a logo or a text title from AppConfig. A click
 * either starts a provider flow through a helper or hands email and guest login to loginListener.
 * All helpers report back through the single loginCallback, which turns cancel, error and success
 * into loginListener calls, and onActivityResult forwards results to the helpers of enabled
 * providers so their flows can finish.
 */
package com.eldedex.game.login2

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.eldedex.game.R
import com.eldedex.game.http.bean.InitData

/**
 * 登录主界面（Fragment）
 *
 * 提供多种登录方式（社交登录、邮箱登录、游客登录），
 * 负责绑定视图、配置可见性并处理第三方 SDK 回调
 */
class LoginFragment : BaseFragment() {

    companion object {
    }

    /**
     * Helpers are lazy, so a provider is set up only when its button is clicked or a result is
     * forwarded to it; by then loginCallback, declared further down, has been assigned.
     */
    private val facebookLogin: FacebookHelper by lazy {
        FacebookHelper().apply {
            setCallback(loginCallback)
        }
    }

    private val twitterLogin: TwitterHelper by lazy {
        TwitterHelper().apply {
            // requireActivity throws if the fragment is not attached, so first access to this
            // helper must happen while it is.
            initialize(requireActivity(), loginCallback)
        }
    }

    private val lineLogin: LineHelper by lazy {
        LineHelper().apply {
            initialize(requireActivity(), loginCallback)
        }
    }

    private val appleLogin: AppleHelper by lazy {
        AppleHelper().apply { setCallback(loginCallback) }
    }

    private var lineButton: LinearLayout? = null
    private var googleButton: LinearLayout? = null
    private var appleButton: LinearLayout? = null
    private var facebookButton: LinearLayout? = null
    private var twitterButton: LinearLayout? = null
    private var emailButton: LinearLayout? = null
    private var guestButton: LinearLayout? = null
    private var logoView: ImageView? = null
    private var titleView: TextView? = null

    // 由 SDK 内部辅助类统一回调此接口
    private val loginCallback: LoginCallback = object : LoginCallback {
        // A cancel from any provider reaches the listener as a failure with the fixed message
        // "cancel"; openType is ignored, so the listener cannot tell which provider was cancelled.
        override fun onCancel(openType: String) {
            loginListener?.onLoginFailed("cancel")
        }

        override fun onError(openType: String, message: String) {
            loginListener?.onLoginFailed(message)
        }

        override fun onSuccess(
            uid: String, userName: String, accessToken: String, appToken: String, openType: String
        ) {
            // The argument order differs from this callback's: the two tokens and openType come
            // first, then userName and uid.
            loginListener?.onThirdPartyLogin(accessToken, appToken, openType, userName, uid)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("LoginFragmentV2", "onCreateView")
        // Binding comes before listener setup because setClickListeners uses the button fields
        // that bindViews fills.
        return inflater.inflate(R.layout.hw_fragment_login_v2, container, false).also {
            bindViews(it)
            setClickListeners()
            initDefaults()
        }
    }

    override fun onBackPressed(): Boolean {
        loginListener?.onExitLogin()
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 将回调转交给已启用的登录辅助类
        if (InitData.showFBLogin) facebookLogin.handleActivityResult(requestCode, resultCode, data)
        // Google uses a shared helper object that takes the activity on each call rather than a
        // lazy instance; Apple results are not forwarded here.
        if (InitData.showGoogleLogin) GoogleLoginHelper.handleActivityResult(requireActivity(), requestCode, resultCode, data)
        if (InitData.showLineLogin) lineLogin.handleActivityResult(requestCode, resultCode, data)
        if (InitData.showTwitterLogin) twitterLogin.handleActivityResult(requestCode, resultCode, data)
    }

    private fun bindViews(rootView: View) {
        lineButton = rootView.findViewById(R.id.ll_line)
        facebookButton = rootView.findViewById(R.id.ll_facebook)
        googleButton = rootView.findViewById(R.id.ll_google)
        appleButton = rootView.findViewById(R.id.ll_apple)
        emailButton = rootView.findViewById(R.id.ll_email)
        twitterButton = rootView.findViewById(R.id.ll_twitter)
        guestButton = rootView.findViewById(R.id.ll_guest)
        logoView = rootView.findViewById(R.id.iv_login_logo)
        titleView = rootView.findViewById(R.id.tv_title)

        // 根据 InitData 开关控制各登录按钮的显示状态
        facebookButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        googleButton?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        appleButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        lineButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        emailButton?.visibility = if (InitData.showEmailLogin) View.VISIBLE else View.GONE
        twitterButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        guestButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE

        // 根据配置选择是显示 Logo 图标还是纯文字标题
        if (!AppConfig.getInstance().showLogo) {
            // With showLogo off only the text title is shown; otherwise the logo image is set and
            // the title hidden, so exactly one of the two is visible.
            logoView?.visibility = View.GONE
            titleView?.visibility = View.VISIBLE
        } else {
            logoView?.visibility = View.VISIBLE
            logoView?.setImageResource(R.drawable.login_logo)
            titleView?.visibility = View.GONE
        }
    }

    private fun setClickListeners() {
        // Listeners are attached even to hidden buttons; a GONE view cannot be clicked, so
        // disabled providers stay unreachable.
        lineButton?.setOnClickListener { onLineClicked(it) }
        googleButton?.setOnClickListener { onGoogleClicked(it) }
        appleButton?.setOnClickListener { onAppleClicked(it) }
        facebookButton?.setOnClickListener { onFacebookClicked(it) }
        emailButton?.setOnClickListener { onEmailClicked(it) }
        twitterButton?.setOnClickListener { onTwitterClicked(it) }
        guestButton?.setOnClickListener { onGuestClicked(it) }
    }

    private fun initDefaults() {

    }

    // Facebook 登录按钮点击
    private fun onFacebookClicked(view: View) {
        Log.d("LoginFragmentV2", "facebookTV")
        // 触发 Facebook 登录流程
        facebookLogin.login(activity)
    }

    // Google 登录按钮点击
    private fun onGoogleClicked(view: View) {
        Log.d("LoginFragmentV2", "googleTV")
        // The callback is passed on each login call instead of being stored when the helper is
        // created.
        GoogleLoginHelper.login(requireActivity(), loginCallback)
    }

    /**
     * Apple 登录按钮点击
     */
    private fun onAppleClicked(view: View) {
        Log.d("LoginFragmentV2", "googleTV")

        appleLogin.login(activity)
    }

    // Line 登录按钮点击
    private fun onLineClicked(view: View) {
        Log.d("LoginFragmentV2", "lineTV")
        lineLogin.login(activity)
    }

    // Twitter 登录按钮点击
    private fun onTwitterClicked(view: View) {
        Log.d("LoginFragmentV2", "twitter")
        twitterLogin.login(activity)
    }

    // 邮箱登录按钮点击
    private fun onEmailClicked(view: View) {
        Log.d("LoginFragmentV2", "email")
        // Email login is not handled here; the listener is asked to show another login screen,
        // identified by the value 10.
        loginListener?.showLoginFragment(10)
    }

    // 游客登录按钮点击
    private fun onGuestClicked(view: View) {
        Log.d("LoginFragmentV2", "guest")
        // Guest login is likewise left entirely to the listener.
        loginListener?.onGuestLogin()
    }
}

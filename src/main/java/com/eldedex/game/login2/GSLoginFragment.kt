/*
 * Builds and drives the login screen: it inflates the layout, decides which sign-in options are
 * visible from InitData flags, AppConfig, the login config and the screen orientation, and routes
 * each tap to the matching provider helper. Every provider path first passes the agreement gate in
 * checkAgreement and, for most providers, records its code in HWLoginActivity.openType before
 * starting. Provider results come back through the shared loginCallback, either directly from the
 * helpers or through onActivityResult, and are then passed on to loginListener. onCreateView runs
 * the setup steps in a fixed order, since each step reads the views or visibilities the step
 * before it set.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.eldedex.game.GameConfig
import com.eldedex.game.R
import com.eldedex.game.http.bean.InitData
import com.eldedex.game.login.HWLoginActivity
import com.eldedex.game.thirdlogin.EpicLoginAct
import com.eldedex.game.thirdlogin.TGLoginActivity
import com.eldedex.game.thirdlogin.VKLoginHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录页面 Fragment
 */
class GSLoginFragment : BaseFragment(), View.OnClickListener {

    /**
     * View references, all filled by initViews from the inflated layout; every later use goes
     * through ?. so a view missing from a layout variant is skipped instead of crashing.
     */
    private var emailPasswordLayout: LinearLayout? = null
    private var loginFormView: LoginInputPanel? = null
    private var googleLoginLayout: LinearLayout? = null
    private var guestLoginLayout: LinearLayout? = null
    /**
     * Row that holds the large guest and large Facebook entries side by side; it is shown or
     * hidden by updateButtonVisibility and applyLandscapeVisibility.
     */
    private var guestAndFbLayout: LinearLayout? = null
    /**
     * Large Facebook entry inside guestAndFbLayout, as opposed to facebookLoginLayout, which is
     * the standalone large Facebook entry.
     */
    private var facebookLoginNewLayout: LinearLayout? = null
    private var facebookLoginLayout: LinearLayout? = null
    /**
     * Divider shown between the large guest and large Facebook entries, and only when both are
     * visible.
     */
    private var intervalText: TextView? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var loginButton: TextView? = null
    /**
     * Small bottom-row provider buttons; most use a lambda click listener, while the Google, guest
     * and Facebook ones share onClick.
     */
    private var facebookLoginButton: View? = null
    private var naverLoginButton: View? = null
    private var twitterLoginButton: View? = null
    private var lineLoginButton: View? = null
    private var vkLoginButton: View? = null
    private var appleLoginButton: View? = null
    private var playGameLoginButton: View? = null
    private var taptapLoginButton: View? = null
    private var qooLoginButton: View? = null
    private var tiktokLoginButton: View? = null
    private var kakaoLoginButton: View? = null
    private var telegramLoginButton: View? = null
    private var epicLoginButton: View? = null
    private var googleLoginButton: View? = null
    private var guestLoginButton: View? = null
    private var ibLayout: LinearLayout? = null
    private var agreementLayout: LinearLayout? = null
    private var titleText: TextView? = null
    private var logoImage: ImageView? = null
    private var forgotPasswordText: TextView? = null
    private var registerText: TextView? = null
    private var clauseText: TextView? = null
    /**
     * Checkbox read by checkAgreement; when it is null the agreement gate never blocks.
     */
    private var agreeCheckBox: CheckBox? = null

    /**
     * Created on first use, which is the first Facebook click or the first onActivityResult with
     * Facebook enabled; results go to loginCallback.
     */
    private val facebookHelper: FacebookHelper by lazy {
        FacebookHelper().apply {
            setCallback(loginCallback)
        }
    }

    /**
     * initialize needs an attached activity, so the first access must happen while the fragment is
     * attached, as it does from a click.
     */
    private val naverHelper: NaverHelper by lazy {
        NaverHelper().apply {
            initialize(requireActivity(), loginCallback)
        }
    }

    private val twitterHelper: TwitterHelper by lazy {
        TwitterHelper().apply {
            initialize(requireActivity(), loginCallback)
        }
    }

    private val lineHelper: LineHelper by lazy {
        LineHelper().apply {
            initialize(requireActivity(), loginCallback)
        }
    }

    /**
     * Unlike the other lazy helpers, it gets loginCallback at each login call instead of at
     * creation.
     */
    private val tapTapHelper: TapTapLoginHelper by lazy { TapTapLoginHelper() }

    private val appleHelper: AppleHelper by lazy {
        AppleHelper().apply {
            setCallback(loginCallback)
        }
    }

    /**
     * 登录回调
     */
    private val loginCallback: LoginCallback = object : LoginCallback {

        // Only "8" and "6" are tracked here; every provider's success, including VK and TikTok
        // from onActivityResult, is forwarded to loginListener with its openType.
        override fun onSuccess(uid: String, name: String?, accessToken: String, appToken: String, openType: String) {
            Log.d("GSLoginFragment", "loginSuccessful $openType")
            when (openType) {
                "8" -> LoginInitializer.trackGoogleSuccess()
                "6" -> LoginInitializer.trackFacebookSuccess()
            }
            loginListener?.onThirdPartyLogin(accessToken, appToken, openType, name, uid)
        }

        // Dismisses any loading dialog shown by the Google or Qoo click paths before the error
        // message is passed on.
        override fun onError(openType: String, error: String) {
            Log.d("GSLoginFragment", "loginError $error")
            when (openType) {
                "8" -> LoginInitializer.trackGoogleError(error)
                "6" -> LoginInitializer.trackFacebookError(error)
            }
            dismissLoading()
            loginListener?.onErrorMessage(error)
        }

        // Cancel follows the same path as error: tracking for "8" and "6", then dismissing
        // loading, then notifying the listener.
        override fun onCancel(openType: String) {
            Log.d("GSLoginFragment", "loginCancel")
            when (openType) {
                "8" -> LoginInitializer.trackGoogleCancel()
                "6" -> LoginInitializer.trackFacebookCancel()
            }
            dismissLoading()
            loginListener?.onCancel()
        }
    }
    
    /**
     * Landscape counterpart of updateButtonVisibility; each returns early in the other's
     * orientation, so only one of them changes the layout.
     */
    private fun applyLandscapeVisibility() {
        if (!AgreementTextHelper.isLandscape(requireContext())) {
            Log.d("GSLoginFragment", "not Landscape")
            return
        }
        // Landscape changes are made only when the email form is shown by both InitData and
        // AppConfig; otherwise the portrait-style visibilities from initViews stay as they are.
        val isShowEmail = InitData.showEmailLogin && !AppConfig.getInstance().hideEmailLogin
        if (isShowEmail) {
            titleText?.visibility = View.GONE
            // For example, with three login types and Google enabled, the small Google button is
            // shown and the large Google row is hidden to save space next to the email form.
            val loginTypesSize = SessionManager.initData.loginTypes.size
            if (loginTypesSize > 2 && InitData.showGoogleLogin) {
                googleLoginButton?.visibility = View.VISIBLE
                googleLoginLayout?.visibility = View.GONE
            }
            // A stored provider code picks which single provider gets a large entry in landscape;
            // a blank value keeps the layout as set above.
            val landscapeBtn = PrefsUtil.getString(requireContext(), "LandscapeLargeBtn")!!
            if (landscapeBtn.isNotBlank()) {
                // "1" guest, "6" Facebook, "8" Google
                when (landscapeBtn) {
                    "1" -> if (InitData.showGuestLogin) {
                        // Guest gets the large slot: the small guest button is hidden, the paired
                        // row shows only the guest entry, and the divider is hidden because
                        // Facebook is not in the row.
                        guestLoginButton?.visibility = View.GONE
                        guestAndFbLayout?.visibility = View.VISIBLE
                        guestLoginLayout?.visibility = View.VISIBLE
                        intervalText?.visibility = View.GONE
                        facebookLoginNewLayout?.visibility = View.GONE
                    }
                    "6" -> if (InitData.showFBLogin) {
                        // Mirror of the guest case: only the large Facebook entry inside the
                        // paired row is shown.
                        facebookLoginButton?.visibility = View.GONE
                        guestAndFbLayout?.visibility = View.VISIBLE
                        facebookLoginNewLayout?.visibility = View.VISIBLE
                        guestLoginLayout?.visibility = View.GONE
                        intervalText?.visibility = View.GONE
                    }
                    "8" -> if (InitData.showGoogleLogin) {
                        // Reverses the swap done at the top of this method so that Google shows as
                        // the large row again.
                        googleLoginButton?.visibility = View.GONE
                        googleLoginLayout?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Must run before setupClickListeners, setupAgreement and highlightLastLogin, because they all
     * work on the fields assigned here.
     */
    private fun initViews(view: View) {
        // Input panel that wraps the email and password fields; its getEmail and getPassword are
        // read by the login button handler.
        loginFormView = LoginInputPanel(requireActivity(), view)
        logoImage = view.findViewById(R.id.iv_login_logo)
        titleText = view.findViewById(R.id.tv_title)
        forgotPasswordText = view.findViewById(R.id.tv_forgot)
        registerText = view.findViewById(R.id.tv_register)
        loginButton = view.findViewById(R.id.btn_login)
        facebookLoginButton = view.findViewById(R.id.bottom_login_facebook)
        naverLoginButton = view.findViewById(R.id.bottom_login_naver)
        twitterLoginButton = view.findViewById(R.id.bottom_login_x)
        lineLoginButton = view.findViewById(R.id.bottom_login_line)
        vkLoginButton = view.findViewById(R.id.bottom_login_vk)
        appleLoginButton = view.findViewById(R.id.bottom_login_apple)
        playGameLoginButton = view.findViewById(R.id.bottom_login_playgame)
        taptapLoginButton = view.findViewById(R.id.bottom_login_taptap)
        qooLoginButton = view.findViewById(R.id.bottom_login_qoo)
        tiktokLoginButton = view.findViewById(R.id.bottom_login_tiktok)
        kakaoLoginButton = view.findViewById(R.id.bottom_login_kakao)
        telegramLoginButton = view.findViewById(R.id.bottom_login_telegram)
        epicLoginButton = view.findViewById(R.id.bottom_login_epic)
        googleLoginButton = view.findViewById(R.id.bottom_login_google)
        guestLoginButton = view.findViewById(R.id.bottom_login_guest)
        googleLoginLayout = view.findViewById(R.id.ll_google_login)
        facebookLoginLayout = view.findViewById(R.id.ll_fb_login)
        guestLoginLayout = view.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = view.findViewById(R.id.ll_guest_and_fb)
        facebookLoginNewLayout = view.findViewById(R.id.ll_fb_login_new)
        intervalText = view.findViewById(R.id.interval_tv)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        ibLayout = view.findViewById(R.id.layout_login_ib)
        clauseText = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)

        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onBackPressed() }
        // getIdentifier returns 0 when no drawable has that name, so the background is only
        // replaced when the resource exists.
        val loginBackgroundId = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (loginBackgroundId != 0) {
            view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(loginBackgroundId)
        }
        // Without email login the form, the forgot/register links and the login button are hidden,
        // and a second optional background replaces the one set just above.
        val shouldHideEmailForm = !InitData.showEmailLogin
        if (shouldHideEmailForm) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE
            val automaticId = resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (automaticId != 0) {
                view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(automaticId)
            }
        }
        // The logo and the text title are exclusive: exactly one of them is visible.
        logoImage?.visibility = if (AppConfig.getInstance().showLogo) View.VISIBLE else View.GONE
        titleText?.visibility = if (AppConfig.getInstance().showLogo) View.GONE else View.VISIBLE

        // Baseline visibility for each provider from InitData; updateButtonVisibility and
        // applyLandscapeVisibility then move some providers between the small buttons and the
        // large layouts.
        googleLoginLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestLoginButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        twitterLoginButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookLoginButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverLoginButton?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineLoginButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkLoginButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleLoginButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameLoginButton?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        taptapLoginButton?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooLoginButton?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokLoginButton?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE
        kakaoLoginButton?.visibility = if (InitData.showKaKaoLogin) View.VISIBLE else View.GONE
        telegramLoginButton?.visibility = if (InitData.showTelegramLogin) View.VISIBLE else View.GONE
        epicLoginButton?.visibility = if (InitData.showEpicLogin) View.VISIBLE else View.GONE

        // Order matters: updateButtonVisibility reads the visibilities set above, and in landscape
        // applyLandscapeVisibility can override them.
        updateButtonVisibility()
        applyLandscapeVisibility()
    }

    /**
     * In portrait, chooses between the small buttons and the large guest/Facebook entries. The
     * large entries are used only when few login types exist: at most three with guest or Facebook
     * enabled, or exactly four that include "13" with both guest and Facebook enabled.
     */
    private fun updateButtonVisibility() {
        if (AgreementTextHelper.isLandscape(requireContext())) {
            Log.d("GSLoginFragment", "Landscape")
            return
        }
        // When the config asks for a large Facebook button, the standalone layout replaces the
        // small button and the rest of this method is skipped.
        if (InitData.showFBLogin && GameConfig.getInstance().getLoginConfig().showFacebookLargeBtn()) {
            facebookLoginLayout?.visibility = View.VISIBLE
            facebookLoginButton?.visibility = View.GONE
        }
        if (facebookLoginLayout?.visibility == View.VISIBLE) {
            return
        }
        val loginTypeCount = SessionManager.initData.loginTypes.size
        val facebookVisible = InitData.showFBLogin
        val guestVisible = InitData.showGuestLogin
        val hasEmailLogin = SessionManager.initData.loginTypes.contains("13")

        // Worked example: loginTypes ["1","6","13","8"] with guest and Facebook enabled gives
        // count 4, contains "13" and both flags, so the paired row is shown; with a fifth type the
        // row is hidden and only the small buttons remain.
        if (!((loginTypeCount <= 3 && (facebookVisible || guestVisible)) || (loginTypeCount == 4 && hasEmailLogin && facebookVisible && guestVisible))) {
            guestAndFbLayout?.visibility = View.GONE
            return
        }

        guestAndFbLayout?.visibility = View.VISIBLE

        // An enabled provider keeps its large entry and loses its small button; a disabled one
        // loses its large entry, which leaves its small button as initViews set it, already
        // hidden.
        if (InitData.showGuestLogin) {
            guestLoginButton?.visibility = View.GONE
        } else {
            guestLoginLayout?.visibility = View.GONE
        }

        if (InitData.showFBLogin) {
            facebookLoginButton?.visibility = View.GONE
        } else {
            facebookLoginNewLayout?.visibility = View.GONE
        }

        // The divider depends on the visibilities just set, so this check must come after the two
        // blocks above.
        if (guestLoginLayout?.visibility == View.VISIBLE && facebookLoginNewLayout?.visibility == View.VISIBLE) {
            intervalText?.visibility = View.VISIBLE
        } else {
            intervalText?.visibility = View.GONE
        }

        // With Facebook alone in the row, the row is dropped and the standalone large Facebook
        // layout is used instead.
        if (guestLoginLayout?.visibility == View.GONE && facebookLoginNewLayout?.visibility == View.VISIBLE) {
            guestAndFbLayout?.visibility = View.GONE
            facebookLoginLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Reports the screen as shown, then sets up the agreement gate used by checkAgreement.
     */
    private fun setupAgreement() {
        LoginStatsReporter.reportShow()
        if (GameConfig.getInstance().getLoginConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            AgreementTextHelper.setClauseText(requireActivity(), clauseText)

            agreeCheckBox?.apply {
                // Restores the stored agreement state so a user who agreed before is not asked
                // again.
                isChecked = AgreementPrefs.isAgreed(requireContext())
            }
        } else {
            agreementLayout?.visibility = View.GONE
            // With the agreement UI hidden the box is forced checked, so checkAgreement never
            // blocks any login path.
            agreeCheckBox?.isChecked = true
        }

        // Set after the initial isChecked assignments, so those assignments do not trigger a write
        // back to AgreementPrefs; only user toggles are saved.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            AgreementPrefs.setAgreed(requireContext(), isChecked)
        }
    }

    private fun setupClickListeners() {
        // These entries share onClick, which handles Google, guest and Facebook through their view
        // ids.
        googleLoginLayout?.setOnClickListener(this)
        googleLoginButton?.setOnClickListener(this)
        guestLoginButton?.setOnClickListener(this)
        guestLoginLayout?.setOnClickListener(this)
        facebookLoginButton?.setOnClickListener(this)
        facebookLoginLayout?.setOnClickListener(this)
        facebookLoginNewLayout?.setOnClickListener(this)

        // checkAgreement returns true when the user has not agreed, so each action below runs only
        // when it returns false.
        forgotPasswordText?.setOnClickListener {
            if (!checkAgreement()) {
                loginListener?.onResetPassword()
            }
        }
        registerText?.setOnClickListener {
            if (!checkAgreement()) {
                loginListener?.onRegister()
            }
        }
        loginButton?.setOnClickListener(ClickDebounceListener {
            if (!checkAgreement()) {
                val email = loginFormView?.getEmail()
                val password = loginFormView?.getPassword()
                // Both fields must be non-empty; otherwise the tap does nothing. This is what
                // makes the !! on the next lines hold.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                    HWLoginActivity.openType = "13"
                    loginListener?.onLogin(email!!, password!!)
                    // Blocks repeated submits until an "action.login_failed" event arrives in
                    // onMessageEvent and makes the button clickable again.
                    loginButton?.isClickable = false
                }
            }
        })
        playGameLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                HWLoginActivity.openType = "17"
                PlayGameLoginHelper.login(requireActivity(), loginCallback)
            }
        }
        naverLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                // Each provider click records its code in HWLoginActivity.openType before starting
                // the helper; highlightLastLogin uses the same codes to pick a flag.
                HWLoginActivity.openType = "9"
                naverHelper.login(getActivity())
            }
        }
        twitterLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                HWLoginActivity.openType = "10"
                twitterHelper.login(getActivity())
            }
        }
        lineLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                HWLoginActivity.openType = "11"
                lineHelper.login(getActivity())
            }
        }
        vkLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                HWLoginActivity.openType = "14"
                // The VK result comes back through onActivityResult with request code 1211, not
                // through loginCallback directly.
                VKLoginHelper.login(requireActivity())
            }
        }
        appleLoginButton?.setOnClickListener {
            Log.d("GSLoginFragment", "appleLogin")
            if (!checkAgreement()) {
                HWLoginActivity.openType = "16"
                appleHelper.login(getActivity())
            }
        }
        taptapLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                HWLoginActivity.openType = "21"
                tapTapHelper.login(requireActivity(), loginCallback)
            }
        }
        qooLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                // Qoo shows loading before login; loginCallback's onError and onCancel dismiss it.
                showLoading("")
                HWLoginActivity.openType = "24"
                QooLoginHelper.login(requireActivity(), loginCallback)
            }
        }
        tiktokLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                HWLoginActivity.openType = "27"
                // The TikTok result returns through onActivityResult with request code 1024, where
                // the access token and code verifier are read.
                TiktokLoginHelper.login(requireActivity())
            }
        }
        kakaoLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                // Kakao and Telegram start without setting openType here, so openType keeps
                // whatever value an earlier click set.
                KakaoLoginHelper.login(requireContext(), loginCallback)
            }
        }
        telegramLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                TGLoginActivity.login(requireActivity())
            }
        }
        epicLoginButton?.setOnClickListener {
            if (!checkAgreement()) {
                EpicLoginAct.launch(requireActivity())
            }
        }

        // Dims a button while it is pressed and restores it on release or cancel; returning false
        // leaves the event unconsumed, so the click listener still fires.
        val alphaTouchListener = View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
        googleLoginButton?.setOnTouchListener(alphaTouchListener)
        guestLoginButton?.setOnTouchListener(alphaTouchListener)
        facebookLoginButton?.setOnTouchListener(alphaTouchListener)
        naverLoginButton?.setOnTouchListener(alphaTouchListener)
        lineLoginButton?.setOnTouchListener(alphaTouchListener)
        twitterLoginButton?.setOnTouchListener(alphaTouchListener)
        vkLoginButton?.setOnTouchListener(alphaTouchListener)
        appleLoginButton?.setOnTouchListener(alphaTouchListener)
        playGameLoginButton?.setOnTouchListener(alphaTouchListener)
        taptapLoginButton?.setOnTouchListener(alphaTouchListener)
        qooLoginButton?.setOnTouchListener(alphaTouchListener)
        telegramLoginButton?.setOnTouchListener(alphaTouchListener)
        epicLoginButton?.setOnTouchListener(alphaTouchListener)
    }

    /**
     * Returns true, and shows a toast, when the user has not agreed and the action must be
     * blocked; returns false when the checkbox is absent or checked.
     */
    private fun checkAgreement(): Boolean {
        if (agreeCheckBox != null && !agreeCheckBox!!.isChecked) {
            ToastHelper.showToast(getActivity(), getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    /**
     * Shows a "last login" flag on the provider used last time, but only when the ShowLastLogin
     * preference is on and a previous openType was stored.
     */
    private fun highlightLastLogin(view: View) {
        if (!PrefsUtil.getBoolean(requireContext(), "ShowLastLogin")) return
        val openType = LastLoginHolder.getLastLoginInfo().lastOpenType
        if (openType.isEmpty()) return

        // Email ("13") and guest ("1") logins have no flag
        if (openType == "13" || openType == "1") return

        // Maps a stored openType to the id of its flag view; an unknown code yields 0 and no flag
        // is shown.
        val flagViewId = when (openType) {
            "8" -> R.id.flag_last_login_google
            "9" -> R.id.flag_last_login_naver
            "11" -> R.id.flag_last_login_line
            "10" -> R.id.flag_last_login_x
            "14" -> R.id.flag_last_login_vk
            "16" -> R.id.flag_last_login_apple
            "17" -> R.id.flag_last_login_playgame
            "21" -> R.id.flag_last_login_taptap
            "24" -> R.id.flag_last_login_qoo
            "27" -> R.id.flag_last_login_tk
            "31" -> R.id.flag_last_login_kakao
            "32" -> R.id.flag_last_login_telegram
            "33" -> R.id.flag_last_login_epic
            "6" -> R.id.flag_last_login_fb
            else -> 0
        }

        if (flagViewId != 0) {
            view.findViewById<View>(flagViewId)?.visibility = View.VISIBLE
        }
    }

    /**
     * Also called by the exit button; it clears the session, tells the listener to leave login and
     * returns true to mark the back press as handled.
     */
    override fun onBackPressed(): Boolean {
        LoginInitializer.trackBackPressed()
        SessionManager.clear()
        loginListener?.onExitLogin()
        return true
    }

    /**
     * The result is forwarded to every enabled provider helper whatever the requestCode; VK and
     * TikTok are instead matched here by their request codes and turned into loginCallback calls.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (InitData.showFBLogin) {
            facebookHelper.handleActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showGoogleLogin) {
            GoogleLoginHelper.handleActivityResult(requireActivity(), requestCode, resultCode, data)
        }
        if (InitData.showTwitterLogin) {
            twitterHelper.handleActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showLineLogin) {
            lineHelper.handleActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showTelegramLogin) {
            TGLoginActivity.handleActivityResult(requestCode, resultCode, data, loginCallback)
        }
        if (InitData.showVKLogin && requestCode == 1211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // -1 is the default when the extra is missing; the uid is sent on as a string
                    // with provider code "14".
                    val uid = data?.getLongExtra("uid", -1L)
                    val token = data?.getStringExtra("token")
                    Log.d("GSLoginFragment", "vk login success uid=$uid")
                    loginCallback.onSuccess(uid.toString(), "", token, "", "14")
                }
                Activity.RESULT_CANCELED -> loginCallback.onCancel("14")
                else -> loginCallback.onError("14", data?.getStringExtra("error") ?: "")
            }
        }
        if (InitData.showTiktok && requestCode == 1024) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val accessToken = data?.getStringExtra("Access_Token")
                    val codeVerifier = data?.getStringExtra("Code_Verifier")
                    Log.d("GSLoginFragment", "tiktok login success")
                    // TikTok supplies no uid here, so the literal "null" is sent, and the code
                    // verifier goes in the appToken position.
                    loginCallback.onSuccess("null", "", accessToken, codeVerifier, "27")
                }
                Activity.RESULT_CANCELED -> loginCallback.onCancel("27")
                else -> loginCallback.onError("27", data?.getStringExtra("error") ?: "")
            }
        }
    }

    /**
     * Shared handler for the large and small Google, guest and Facebook entries, gated by the
     * agreement check like the lambda listeners.
     */
    override fun onClick(v: View) {
        if (checkAgreement()) return
        when (v.id) {
            R.id.ll_google_login, R.id.bottom_login_google -> {
                HWLoginActivity.openType = "8"
                LoginInitializer.trackGoogleClick()
                // Loading stays on until loginCallback reports; only the error and cancel paths
                // dismiss it in this class.
                showLoading("")
                GoogleLoginHelper.login(requireActivity(), loginCallback)
            }
            R.id.ll_guest_login_new, R.id.bottom_login_guest -> {
                HWLoginActivity.openType = "1"
                // Guest login goes straight to the listener, with no provider helper and no
                // callback.
                loginListener?.onGuestLogin()
            }
            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.bottom_login_facebook -> {
                HWLoginActivity.openType = "6"
                LoginInitializer.trackFacebookClick()
                facebookHelper.login(getActivity())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginInitializer.trackOnCreate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("GSLoginFragment", "onCreateView")
        // The views are wired in dependency order: find and show views, attach listeners, apply
        // the agreement state, then mark the last login.
        val view = inflater.inflate(R.layout.hw_fragment_login, container, false)!!
        initViews(view)
        setupClickListeners()
        setupAgreement()
        highlightLastLogin(view)
        return view
    }

    /**
     * EventBus delivers this on the main thread, so changing the view here is allowed; only
     * "action.login_failed" is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        if ("action.login_failed" == event.type) {
            loginButton?.isClickable = true
        }
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        // Closes the input panel's popup before the fragment stops.
        loginFormView?.dismissPopup()
        super.onStop()
    }

    companion object

}

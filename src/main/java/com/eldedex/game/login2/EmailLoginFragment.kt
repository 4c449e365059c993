/*
 * Runs the email login screen: it binds the views, chooses which sections show from init and app
 * config, and forwards user actions to loginListener. Guest, register, forgot-password and login
 * clicks first pass showAgreementTipIfUnchecked, which shows a toast and stops the action while
 * the agreement checkbox is unchecked. A login click reads email and password from
 * LoginInputPanel, hands them on, and makes the button unclickable until a login_failed event
 * arrives and enables it again. onCreateView runs bindViews, then bindListeners, then
 * initAgreement, because the last two use the fields that bindViews sets.
 */
package com.eldedex.game.login2

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.eldedex.game.GameConfig
import com.eldedex.game.R
import com.eldedex.game.http.bean.InitData
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EmailLoginFragment : BaseFragment(), View.OnClickListener {
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null
    private var clauseTextView: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var mLogoImageView: ImageView? = null
    private var inputPanel: LoginInputPanel? = null
    private var mRegisterTextView: TextView? = null
    private var mTitleTextView: TextView? = null
    private var tvForgotTextView: TextView? = null
    private var tvLoginButton: TextView? = null

    companion object {}

    private fun initAgreement() {
        LoginStatsReporter.reportShow()
        // When the policy is shown, the checkbox starts from the stored agreement; when the policy
        // is hidden, the checkbox is forced on so that the agreement gate never blocks an action.
        if (GameConfig.getInstance().getLoginConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            AgreementTextHelper.setClauseText(requireActivity(), clauseTextView)
            agreeCheckBox?.isChecked = AgreementPrefs.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        }
        // The listener is attached after the initial isChecked assignments, so those assignments
        // are not written to AgreementPrefs; only later toggles by the user are saved.
        agreeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked -> this.onAgreeChanged(buttonView, isChecked) }
    }

    /**
     * MAIN mode delivers the event on the main thread, so the button can be changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventMessage: EventMessage) {
        // Undoes the disable done in onLoginClick once a login attempt fails.
        if (eventMessage.type == "action.login_failed") {
            tvLoginButton?.isClickable = true
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns true to mark back as handled even when fragmentManager is null and nothing is
        // popped.
        fragmentManager?.popBackStack()
        return true
    }

    override fun onClick(view: View) {
        // Guest login goes through the same agreement gate as the other actions, and either of the
        // two guest ids leads to onGuestLogin.
        if (showAgreementTipIfUnchecked()) return
        val id = view.id
        if (id == R.id.ll_guest_login_new || id == R.id.ib_guest) {
            loginListener?.onGuestLogin()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every onCreate, including when the fragment is recreated.
        LoginInitializer.initialize()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("GSLoginFragment", "onCreateView")
        val rootView: View = inflater.inflate(R.layout.hw_fragment_email_login, container, false)
        bindViews(rootView)
        bindListeners()
        initAgreement()
        return rootView
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        inputPanel?.dismissPopup()
        super.onStop()
    }

    private fun bindViews(rootView: View) {
        inputPanel = LoginInputPanel(requireActivity(), rootView)
        mLogoImageView = rootView.findViewById(R.id.iv_login_logo)
        mTitleTextView = rootView.findViewById(R.id.tv_title)
        tvForgotTextView = rootView.findViewById(R.id.tv_forgot)
        mRegisterTextView = rootView.findViewById(R.id.tv_register)
        tvLoginButton = rootView.findViewById(R.id.btn_login)
        emailPasswordLayout = rootView.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = rootView.findViewById(R.id.ll_forgot_regist)
        clauseTextView = rootView.findViewById(R.id.tv_clause_content)
        agreeCheckBox = rootView.findViewById(R.id.cb_agree)
        agreementLayout = rootView.findViewById(R.id.ll_agreement)
        rootView.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onBackClick(it) }
        rootView.findViewById<View>(R.id.ll_guest_login_new)?.apply { setOnClickListener(this@EmailLoginFragment); visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE }
        // getIdentifier returns 0 when the package has no drawable by that name, so the background
        // changes only when the app ships one.
        val bgResId: Int = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (bgResId != 0) {
            rootView.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgResId)
        }
        // With email login off, the form, links and login button are hidden, and the automatic
        // background, if it exists, replaces the one set above because it is applied second.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            tvLoginButton?.visibility = View.GONE
            val automaticBgResId: Int = resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (automaticBgResId != 0) {
                rootView.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(automaticBgResId)
            }
        }
        // The logo and the title never show together: showAccountLogin true shows the logo and
        // hides the title, and false does the reverse.
        mLogoImageView?.visibility = (if (AppConfig.getInstance().showAccountLogin) View.VISIBLE else View.GONE)
        mTitleTextView?.visibility = (if (AppConfig.getInstance().showAccountLogin) View.GONE else View.VISIBLE)
    }

    private fun bindListeners() {
        tvForgotTextView?.setOnClickListener { forgotClick(it) }
        mRegisterTextView?.setOnClickListener { registerClick(it) }
        // Debouncing the login click reduces double submits before the button is made unclickable
        // in onLoginClick.
        val onClickListener: View.OnClickListener = ClickDebounceListener { onLoginClick(it) }
        tvLoginButton?.setOnClickListener(onClickListener)
        // Both listeners sit on the same button: the touch listener only changes its alpha, and
        // the click still reaches the debounced listener.
        val onTouchListener: View.OnTouchListener = View.OnTouchListener { v, event -> touchAlpha(v, event) }
        tvLoginButton?.setOnTouchListener(onTouchListener)
    }

    private fun showAgreementTipIfUnchecked(): Boolean {
        // A null checkbox counts as agreed, so actions go through when the view is missing from
        // the layout.
        if (agreeCheckBox != null && !agreeCheckBox!!.isChecked) {
            ToastHelper.showToast(activity, getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun registerClick(view: View) {
        if (!showAgreementTipIfUnchecked()) {
            loginListener?.onRegister()
        }
    }

    private fun forgotClick(view: View) {
        if (!showAgreementTipIfUnchecked()) {
            loginListener?.onResetPassword()
        }
    }

    private fun onAgreeChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // Each toggle by the user is saved at once, so the next initAgreement restores it when the
        // policy is shown.
        AgreementPrefs.setAgreed(requireContext(), isChecked)
    }

    // Press feedback: dim while pressed, restore on release or cancel.
    private fun touchAlpha(view: View, motionEvent: MotionEvent): Boolean {
        val alpha: Float
        // Returning false leaves click handling to run.
        when (motionEvent.action) {
            // Any other action, such as ACTION_MOVE, falls to the else branch and leaves alpha
            // unchanged, so the button stays at 0.6 until release or cancel.
            MotionEvent.ACTION_DOWN -> alpha = 0.6f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> alpha = 1.0f
            else -> return false
        }
        view.alpha = alpha
        return false
    }

    private fun onLoginClick(view: View) {
        if (showAgreementTipIfUnchecked()) return
        val email: String? = inputPanel?.getEmail()
        val password: String? = inputPanel?.getPassword()
        // TextUtils.isEmpty is true for null as well as "", so the !! below cannot throw; if
        // either field is empty, nothing happens and no message is shown.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            loginListener?.onLogin(email!!, password!!)
            // Disabled after the hand-off so that further taps start no second login; only the
            // login_failed event makes it clickable again.
            tvLoginButton?.isClickable = false
        }
    }
}

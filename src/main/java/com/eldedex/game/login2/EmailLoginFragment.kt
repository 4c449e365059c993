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

/**
 * Email login screen: register, forgot, login and guest actions all require the agreement box to
 * be checked.
 */
class EmailLoginFragment : BaseFragment(), View.OnClickListener {
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null
    private var clauseTextView: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var ll_forgot_regist: LinearLayout? = null
    private var mLogoImageView: ImageView? = null
    private var mPresenter: LoginInputPanel? = null
    private var mRegisterTextView: TextView? = null
    private var mTitleTextView: TextView? = null
    private var tvForgotTextView: TextView? = null
    private var tvLoginButton: TextView? = null

    companion object {}

    private fun initAgreement() {
        LoginStatsReporter.reportShow()
        // When the policy row is hidden, the box is forced checked so the agreement checks always
        // pass. Otherwise the stored choice is restored.
        if (GameConfig.getInstance().getLoginConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            AgreementTextHelper.setClauseText(requireActivity(), clauseTextView)
            agreeCheckBox?.isChecked = AgreementPrefs.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        }
        // The listener is attached after the initial state is set, so restoring it does not write
        // back to prefs.
        agreeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked -> this.onAgreeChanged(buttonView, isChecked) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventMessage: EventMessage) {
        // Undoes the disable done in tvClick once a login attempt fails.
        if (eventMessage.type == "action.login_failed") {
            tvLoginButton?.isClickable = true
        }
    }

    /**
     * Always reports the back press as handled.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()
        return true
    }

    override fun onClick(view: View) {
        // The agreement check runs before the id is examined, so an unchecked box blocks every id.
        if (showAgreementTipIfUnchecked()) return
        val id = view.id
        if (id == R.id.ll_guest_login_new || id == R.id.ib_guest) {
            loginListener?.onGuestLogin()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        LoginInitializer.initialize()
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        Log.d("GSLoginFragment", "onCreateView")
        val inflate: View = layoutInflater.inflate(R.layout.hw_fragment_email_login, viewGroup, false)
        bindViews(inflate)
        bindListeners()
        initAgreement()
        return inflate
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        // Closes any popup from the input panel when the fragment stops.
        mPresenter?.dismissPopup()
        super.onStop()
    }

    private fun bindViews(rootView: View) {
        mPresenter = LoginInputPanel(requireActivity(), rootView)
        mLogoImageView = rootView.findViewById(R.id.iv_login_logo)
        mTitleTextView = rootView.findViewById(R.id.tv_title)
        tvForgotTextView = rootView.findViewById(R.id.tv_forgot)
        mRegisterTextView = rootView.findViewById(R.id.tv_register)
        tvLoginButton = rootView.findViewById(R.id.btn_login)
        emailPasswordLayout = rootView.findViewById(R.id.email_password_layout)
        ll_forgot_regist = rootView.findViewById(R.id.ll_forgot_regist)
        clauseTextView = rootView.findViewById(R.id.tv_clause_content)
        agreeCheckBox = rootView.findViewById(R.id.cb_agree)
        agreementLayout = rootView.findViewById(R.id.ll_agreement)
        rootView.findViewById<View>(R.id.ib_exit)?.setOnClickListener { backListener(it) }
        rootView.findViewById<View>(R.id.ll_guest_login_new)?.apply { setOnClickListener(this@EmailLoginFragment); visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE }
        // getIdentifier returns 0 when no such drawable exists; the layout background is then
        // kept.
        val bgResId: Int = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (bgResId != 0) {
            rootView.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgResId)
        }
        // With email login off, its inputs and button are hidden and the automatic background
        // replaces the login one.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            ll_forgot_regist?.visibility = View.GONE
            tvLoginButton?.visibility = View.GONE
            val automaticBgResId: Int = resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (automaticBgResId != 0) {
                rootView.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(automaticBgResId)
            }
        }
        // Logo and title are mutually exclusive.
        mLogoImageView?.visibility = (if (AppConfig.getInstance().showAccountLogin) View.VISIBLE else View.GONE)
        mTitleTextView?.visibility = (if (AppConfig.getInstance().showAccountLogin) View.GONE else View.VISIBLE)
    }

    private fun bindListeners() {
        tvForgotTextView?.setOnClickListener { forgotClick(it) }
        mRegisterTextView?.setOnClickListener { registerClick(it) }
        // Only the login button goes through the debounce wrapper.
        val onClickListener: View.OnClickListener = ClickDebounceListener { tvClick(it) }
        tvLoginButton?.setOnClickListener(onClickListener)
        val onTouchListener: View.OnTouchListener = View.OnTouchListener { v, event -> touchAlpha(v, event) }
        tvLoginButton?.setOnTouchListener(onTouchListener)
    }

    private fun showAgreementTipIfUnchecked(): Boolean {
        // A missing checkbox means no gate.
        if (agreeCheckBox != null && !agreeCheckBox!!.isChecked) {
            ToastHelper.showToast(activity, getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    private fun backListener(view: View) {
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

    private fun onAgreeChanged(compoundButton: CompoundButton, z: Boolean) {
        AgreementPrefs.setAgreed(requireContext(), z)
    }

    // Press feedback: dim while pressed, restore on release or cancel.
    private fun touchAlpha(view: View, motionEvent: MotionEvent): Boolean {
        val alpha: Float
        // 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL. Returning false leaves click
        // handling to run.
        when (motionEvent.action) {
            0 -> alpha = 0.6f
            1, 3 -> alpha = 1.0f
            else -> return false
        }
        view.alpha = alpha
        return false
    }

    private fun tvClick(view: View) {
        if (showAgreementTipIfUnchecked()) return
        val email: String? = mPresenter?.getEmail()
        val password: String? = mPresenter?.getPassword()
        // If either field is empty, nothing happens and no message is shown.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            loginListener?.onLogin(email!!, password!!)
            // The button stays unclickable until a login-failed event arrives.
            tvLoginButton?.isClickable = false
        }
    }
}

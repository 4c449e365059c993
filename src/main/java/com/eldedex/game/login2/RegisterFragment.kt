/*
 * Shows the email registration screen and passes the finished form to the host activity, which
 * must implement RegisterCallback. onCreateView inflates the layout and runs initViews before
 * bindListeners, because the listeners attach to views that initViews looks up. Product config
 * decides whether the mail-code row and the referral row are shown and required, and the agreement
 * checkbox state is kept in AgreementPrefs. Code-send results come back as EventBus messages and
 * start or cancel the form's countdown.
 */
package com.eldedex.game.login2

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.eldedex.game.GameConfig
import com.eldedex.game.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class RegisterFragment : BaseFragment2() {
    companion object {
        fun newInstance(): RegisterFragment = RegisterFragment()
    }

    private lateinit var parentView: View
    private var referralCodeInput: EditText? = null
    private var referralCodeLayout: LinearLayout? = null

    private var agreeCheckBox: CheckBox? = null
    /**
     * Mirrors the value stored in AgreementPrefs so onAgreeChanged writes only on a real change.
     */
    private var agreed: Boolean = false
    private var formController: LoginForm? = null

    /**
     * Held weakly; it stays null when the host does not implement RegisterCallback, and then send
     * and submit clicks do nothing.
     */
    private var listenerRef: WeakReference<RegisterCallback>? = null

    /**
     * When true, the next onStart clears the form once; setNeedsInit(true) makes a later onStart
     * clear it again.
     */
    private var needsInit = true

    fun setNeedsInit(needsInit: Boolean) {
        this.needsInit = needsInit
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterCallback) {
            listenerRef = WeakReference(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        LoginStatsReporter.onRegisterViewCreated()
        // Must come before bindListeners, which uses agreeCheckBox and the views found here.
        initViews()
        bindListeners()
        return parentView
    }

    private fun bindListeners() {
        val exitBtn: View? = parentView.findViewById(R.id.ib_exit)
        exitBtn?.setOnClickListener { v -> onBackClick(v) }
        agreeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked -> onAgreeChanged(buttonView, isChecked) }
    }

    private fun onBackClick(v: View) {
        requireActivity().onBackPressed()
    }

    private fun onAgreeChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Skips the pref write when the checked state already matches the cached value.
        if (agreed != isChecked) {
            agreed = isChecked
            AgreementPrefs.setAgreed(requireContext(), isChecked)
        }
    }

    private fun initViews() {
        agreeCheckBox = parentView.findViewById<CheckBox?>(R.id.cb_agree)
        referralCodeInput = parentView.findViewById<EditText?>(R.id.et_referral_code)
        referralCodeLayout = parentView.findViewById<LinearLayout?>(R.id.ll_referral_code)

        val tvUserAgreement: TextView? = parentView.findViewById(R.id.tv_user_agreement)
        val llCodeLayout: LinearLayout? = parentView.findViewById(R.id.ll_code)
        if (SessionManager.initData.productConfig.regMailVerify) {
            llCodeLayout?.visibility = View.VISIBLE
        } else {
            llCodeLayout?.visibility = View.GONE
        }

        agreed = AgreementPrefs.isAgreed(requireContext())
        // Set before bindListeners attaches the change listener, so restoring the state does not
        // write the pref back.
        agreeCheckBox?.isChecked = agreed
        // When the agreement is shown elsewhere, the checkbox is hidden but forced checked so
        // onRegisterClick's agreement check passes.
        if (GameConfig.getInstance().getLoginConfig().showServicesAndPrivacyPolicy() || GameConfig.getInstance().getLoginConfig().showLoginServicesAndPrivacyPolicy()) {
            agreeCheckBox?.visibility = View.GONE
            tvUserAgreement?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        } else {
            AgreementTextHelper.setClauseText(requireActivity(), tvUserAgreement)
        }

        // The form wires its send-code and submit buttons to this fragment's handlers;
        // formController stays null until this runs.
        val form = LoginForm(requireActivity(), parentView)
        form.setSendCodeListener { this.onSendCodeClick(it) }
        form.setSubmitListener { this.onRegisterClick(it) }
        formController = form
        if (SessionManager.initData.productConfig.regInvite?.isOpen == true) {
            referralCodeLayout?.visibility = View.VISIBLE
        } else {
            referralCodeLayout?.visibility = View.GONE
        }
        val ivLogo: View? = parentView.findViewById(R.id.iv_login_logo)
        val tvTitle: View? = parentView.findViewById(R.id.tv_title)
        ivLogo?.visibility = if (AppConfig.getInstance().showFloatLogo) View.VISIBLE else View.GONE
        tvTitle?.visibility = if (AppConfig.getInstance().showFloatLogo) View.GONE else View.VISIBLE
    }

    private fun onRegisterClick(v: View) {
        // Reads the checkbox itself, not the agreed field, so a hidden but forced-checked box
        // counts as agreed.
        if (agreeCheckBox == null || !agreeCheckBox!!.isChecked) {
            ToastHelper.showToast(activity, getString(R.string.sdk_agreement_content3));
            return
        }

        // Each required field that is null or empty ends the submit silently, with no toast.
        val email: String? = formController?.getEmail()
        if (email.isNullOrEmpty()) {
            return;
        }

        val password: String? = formController?.getPassword()
        if (password.isNullOrEmpty()) {
            return;
        }

        // The code is required only when mail verification is on; otherwise null is passed on.
        val code: String?
        if (SessionManager.initData.productConfig.regMailVerify) {
            code = formController?.getCode()
            if (code.isNullOrEmpty()) {
                return;
            }
        } else {
            code = null
        }

        // Empty string when invites are off, so the callback always receives a non-null referral
        // code.
        val referralCode: String = if (SessionManager.initData.productConfig.regInvite?.isOpen == true) {
            referralCodeInput?.text.toString()
        } else {
            ""
        }
        listenerRef?.get()?.onRegisterSubmit(email, password, code, referralCode);
    }

    private fun onSendCodeClick(v: View) {
        val email: String? = formController?.getEmail()
        // Rejects blank input, while submit only rejects empty input.
        if (email.isNullOrBlank()) {
            return;
        }
        // Passes type 1 with the email to the host.
        listenerRef?.get()?.onSendEmailCode(email, 1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(message: EventMessage) {
        Log.d("GSRegisterFragment", "onSendEmailCodeResult: ${message.type}")
        // Success starts a 60-second countdown on the form, failure cancels it, and any other type
        // is ignored.
        if (message.type == "send_code.success") {
            formController?.startCountdown(60)
        } else if (message.type == "send_code.failed") {
            formController?.cancelCountdown()
        }

    }

    override fun onStart() {
        super.onStart()
        // Clears the inputs on the first start only and then resets the flag.
        if (needsInit) {
            formController?.clearInputs()
            needsInit = false
        }
    }
}

/*
 * Lets the user bind an email to the account: a LoginForm collects the email, verification code
 * and password, and a BindEmailPresenter sends them and reports back through the overridden
 * callbacks. onCreate must set the layout before initViews builds the form and wires the debounced
 * submit and send-code listeners. A send-code click ends in onCodeSent, which starts a countdown,
 * or in onErrorMessage, which cancels it. A submit click ends in onBindSuccess, which finishes
 * with OK, or in onBindError. Each of these callbacks dismisses the loading indicator shown before
 * the presenter call.
 */
package com.eldedex.game.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.gamesdk.core.ApiError
import com.gamesdk.core.BindEmailPresenter
import com.gamesdk.core.BindFailedRegistry
import com.eldedex.game.login2.ClickDebounceListener
import com.eldedex.game.login2.CommitSuccessDialogFragment
import com.eldedex.game.login2.CommonDialogs
import com.eldedex.game.login2.LoginForm
import com.eldedex.game.login2.SessionManager
import com.eldedex.game.login2.ToastHelper
import com.eldedex.game.R
import com.eldedex.game.mvp.MvpBaseActivity

class BindEmailActivity : MvpBaseActivity<BindEmailPresenter>(),
    BindEmailPresenter.AppContextProvider {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, BindEmailActivity::class.java)
            // Launched for a result under request code 507, so the outcome of finishWithOK or
            // finishWithFail comes back to the caller's onActivityResult under that code.
            activity.startActivityForResult(intent, 507)
        }
    }

    /**
     * Created in initViews and null until onCreate has run, which is why every use goes through a
     * safe call.
     */
    private var emailForm: LoginForm? = null

    private fun sendVerifyCode() {
        val email = emailForm?.getEmail()
        // A null or empty email ends the click silently, before any loading is shown; this check
        // is what makes the !! below hold.
        if (TextUtils.isEmpty(email)) return
        showLoading("")
        presenter.sendCode(email!!, 2)
    }

    private fun onSendCodeClick(v: View) {
        sendVerifyCode()
    }

    private fun initViews() {
        // Built over the decor view, so it depends on setContentView having run first.
        emailForm = LoginForm(this@BindEmailActivity, window.decorView)
        val llCode = findViewById<View>(R.id.ll_code)
        val productConfig = SessionManager.initData.productConfig
        // With the mail code turned off in the product config, the code row is hidden and focus
        // moves from the email field straight to the password field.
        if (productConfig.closeBdMailVerify) {
            llCode.visibility = View.GONE
            findViewById<View>(R.id.et_email).nextFocusForwardId = R.id.et_password
        }

        // 提交按钮
        emailForm?.setSubmitListener(ClickDebounceListener(View.OnClickListener { v ->
            onSubmitClick(v)
        }))

        // 发送验证码
        emailForm?.setSendCodeListener(ClickDebounceListener(View.OnClickListener { v ->
            onSendCodeClick(v)
        }))

        // 退出
        findViewById<View>(R.id.ib_exit).setOnClickListener { v ->
            onExitClick(v)
        }
    }

    /**
     * Each field is checked in turn and the first empty one ends the click with no message; the
     * loading text and the presenter call happen only when all three are present.
     */
    private fun onSubmitClick(v: View) {
        val email = emailForm?.getEmail()
        if (TextUtils.isEmpty(email)) return
        val code = emailForm?.getCode()
        if (TextUtils.isEmpty(code)) return
        val password = emailForm?.getPassword()
        if (TextUtils.isEmpty(password)) return
        showLoading(getString(R.string.qg_msg_committing))
        presenter.bindEmail(email!!, code!!, password!!)
    }

    private fun onExitClick(v: View) {
        finishWithFail()
    }

    override fun onBindSuccess() {
        dismissLoading()
        ToastHelper.showToast(this, getString(R.string.sdk_bind_success))
        try {
            SessionManager.realNameVerified = true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // finally makes the activity finish with OK even if setting the session flag throws.
            finishWithOK()
        }
    }

    override fun onBindError(error: ApiError) {
        dismissLoading()
        try {
            // Any registered failure listener is told the code and message before this screen
            // shows anything.
            if (BindFailedRegistry.listener != null) {
                BindFailedRegistry.listener!!.onFailed(error.code, error.message)
            }
            // Error code 40045 gets a confirm dialog with no callback; every other code gets a
            // toast with the error message.
            if (error.code == 40045) {
                CommonDialogs.showConfirmDialog(
                    this@BindEmailActivity,
                    getString(R.string.hw_dialog_warm),
                    getString(R.string.hw_accountCenter_email_band),
                    null
                )
            } else {
                ToastHelper.showToast(this, error.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun createPresenter() = BindEmailPresenter(this)

    override fun onErrorMessage(error: String) {
        dismissLoading()
        try {
            ToastHelper.showToast(this, error)
            // Cancels the countdown started by onCodeSent.
            emailForm?.cancelCountdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCodeSent() {
        dismissLoading()
        // Starts a 60-second countdown, then shows the success dialog, passing the sent-code
        // message string as the fragment tag.
        emailForm?.startCountdown(60)
        val fragment = CommitSuccessDialogFragment.newInstance()
        fragment.show(
            supportFragmentManager,
            getString(R.string.hw_msg_send_code_successful)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bind_email)
        initViews()
    }
}

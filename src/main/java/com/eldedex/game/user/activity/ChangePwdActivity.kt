/*
 * Lets the user change their password with two masked fields, each with an eye icon that shows or
 * hides its text. onCreate sets the layout and then initViews binds the views, listeners and input
 * filters. A submit click checks both passwords locally, shows loading and calls
 * ChangePasswordPresenter.changePassword. The presenter answers through showError or
 * onChangeSuccess, and both dismiss the loading. On success the activity closes and GameConfig is
 * notified only after the success dialog is dismissed.
 */
package com.eldedex.game.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.gamesdk.core.ChangePasswordPresenter
import com.eldedex.game.login2.CommitSuccessDialogFragment
import com.eldedex.game.login2.InputCharFilter
import com.eldedex.game.login2.InputValidator
import com.eldedex.game.login2.ToastHelper
import com.eldedex.game.GameConfig
import com.eldedex.game.R
import com.eldedex.game.mvp.MvpBaseActivity

class ChangePwdActivity : MvpBaseActivity<ChangePasswordPresenter>(),
    ChangePasswordPresenter.AppContextProvider {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // Started without a request code, so no result goes back to the caller.
            activity.startActivity(Intent(activity, ChangePwdActivity::class.java))
        }
    }

    /**
     * These view references are filled in by initViews and stay null until onCreate has set the
     * content view, so every use goes through a safe call.
     */
    private var newPwdEdit: EditText? = null
    private var oldPwdEdit: EditText? = null
    private var submitButton: TextView? = null
    private var newEyeIcon: ImageView? = null
    private var oldEyeIcon: ImageView? = null

    /**
     * Compares by identity against the shared HideReturns instance, so any other method, whether a
     * password method or null, counts as hidden and a tap reveals the text. A second tap masks it
     * again. After each switch the cursor is put back at the end of the text and the eye icon is
     * set to match.
     */
    private fun onToggleOldPwdVisibility(v: View) {
        if (oldPwdEdit?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
            oldPwdEdit?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            oldPwdEdit?.setSelection(oldPwdEdit?.getText()?.length ?: 0)
            oldEyeIcon?.setImageResource(R.drawable.hw_eye_open)
        } else {
            oldPwdEdit?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            oldPwdEdit?.setSelection(oldPwdEdit?.getText()?.length ?: 0)
            oldEyeIcon?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    /**
     * Works the same way as the old-password toggle, but on the new-password field and its own eye
     * icon.
     */
    private fun onToggleNewPwdVisibility(v: View) {
        if (newPwdEdit?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
            newPwdEdit?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            newPwdEdit?.setSelection(newPwdEdit?.getText()?.length ?: 0)
            newEyeIcon?.setImageResource(R.drawable.hw_eye_open)
        } else {
            newPwdEdit?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            newPwdEdit?.setSelection(newPwdEdit?.getText()?.length ?: 0)
            newEyeIcon?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onSubmitClick(v: View) {
        val newPwd = newPwdEdit?.getText().toString()
        val oldPwd = oldPwdEdit?.getText().toString()
        // Both passwords must pass InputValidator. If either fails, the same invalid-password
        // toast is shown and nothing is sent.
        if (!InputValidator.isValidPassword(oldPwd) || !InputValidator.isValidPassword(newPwd)) {
            ToastHelper.showToastRes(this, R.string.hw_error_password_invalid)
            return
        }
        // A new password equal to the old one, for example both "abc12345", is rejected here
        // without a server call.
        if (newPwd == oldPwd) {
            ToastHelper.showToastRes(this, R.string.hw_changePassword_can_not_equal)
            return
        }
        // The loading stays up until the presenter calls showError or onChangeSuccess, since both
        // dismiss it.
        showLoading("")
        presenter.changePassword(oldPwd, newPwd)
    }

    override fun showError(msg: String) {
        dismissLoading()
        ToastHelper.showToast(this, msg)
    }

    override fun createPresenter() = ChangePasswordPresenter(this)

    override fun onChangeSuccess() {
        dismissLoading()
        val dialog = CommitSuccessDialogFragment.newInstance()
        // The activity stays open while the success dialog is shown. Finishing it and notifying
        // GameConfig wait for the dialog's onDismissed callback.
        dialog.showWithCallback(
            supportFragmentManager,
            this.getString(R.string.qg_str_success),
            object : CommitSuccessDialogFragment.CommitCallback {
                override fun onDismissed() {
                    // finish is called first, then GameConfig is told the password changed and is
                    // handed this activity.
                    this@ChangePwdActivity.finish()
                    GameConfig.getInstance().onPasswordChanged(this@ChangePwdActivity)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, whose findViewById lookups depend on it.
        setContentView(R.layout.hw_activity_changepassword)
        initViews()
    }

    fun initViews() {
        newPwdEdit = findViewById<EditText>(R.id.et_new_pw)
        oldPwdEdit = findViewById<EditText>(R.id.et_old_pw)
        submitButton = findViewById<TextView>(R.id.bt_submit)
        newEyeIcon = findViewById<ImageView>(R.id.iv_password_eye_new)
        oldEyeIcon = findViewById<ImageView>(R.id.iv_password_eye_old)
        // Each eye icon toggles only its own field.
        newEyeIcon?.setOnClickListener { v ->
            onToggleNewPwdVisibility(v)
        }
        oldEyeIcon?.setOnClickListener { v ->
            onToggleOldPwdVisibility(v)
        }
        // 初始不可点击
        submitButton?.isClickable = false
        // 提交按钮
        submitButton?.setOnClickListener { v ->
            onSubmitClick(v)
        }
        // Assigning filters replaces any set in the layout, so this caps input at 20 characters
        // and applies InputCharFilter.
        newPwdEdit?.filters = arrayOf<InputFilter>(
            InputCharFilter.create(),
            InputFilter.LengthFilter(20)
        )
        // The old-password field gets the same character filter and 20-character cap as the new
        // one, so a longer old password cannot be typed in full.
        oldPwdEdit?.filters = arrayOf<InputFilter>(
            InputCharFilter.create(),
            InputFilter.LengthFilter(20)
        )
        // 退出
        findViewById<View>(R.id.ib_exit)?.setOnClickListener { v ->
            onBackClick(v)
        }
    }
}

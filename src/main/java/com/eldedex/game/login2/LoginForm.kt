/*
 * Binds an email, password and verification-code login form found inside parentView. The
 * constructor looks up each child view by id, and init wires filters, text watchers and click
 * handlers onto whichever views exist, skipping any that are missing. Every text change rechecks
 * the form and shows or hides the clear and eye icons by whether the field is empty. Submit and
 * send-code clicks go to listeners the host sets beforehand, while the getters return the field
 * text when it validates and otherwise show a toast and return an empty string. startCountdown and
 * cancelCountdown lock, relabel and restore the send-code button.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.eldedex.game.GameConfig
import com.eldedex.game.R
import java.lang.ref.WeakReference

/**
 * activity may be null; toasts then reach ToastHelper with a null activity and take its
 * application-context path.
 */
class LoginForm(activity: Activity?, private val parentView: View) {
    /**
     * Holds the running send-code timer so cancelCountdown can stop it; null before the first
     * start and after a cancel.
     */
    private var countDownTimer: android.os.CountDownTimer? = null
    /**
     * As a constant false, every !passwordEyeEnabled check below passes, so the eye icon shows and
     * hides together with the password text.
     */
    private val passwordEyeEnabled: Boolean = false
    private val activity: Activity? = activity

    private val emailLayout: LinearLayout? = parentView.findViewById(R.id.ll_email)
    /**
     * Only this layout's visibility is read, in isFormValid, to decide whether the code field is
     * validated.
     */
    private val codeLayout: LinearLayout? = parentView.findViewById(R.id.ll_code)
    private val passwordLayout: LinearLayout? = parentView.findViewById(R.id.ll_password)

    /**
     * The one input view exposed outside the class.
     */
    val emailInput: EditText? = parentView.findViewById(R.id.et_email)
    private val passwordInput: EditText? = parentView.findViewById(R.id.et_password)
    private val codeInput: EditText? = parentView.findViewById(R.id.et_code)

    private val emailClearIcon: ImageView? = parentView.findViewById(R.id.iv_email_clear)
    private val passwordClearIcon: ImageView? = parentView.findViewById(R.id.iv_password_clear)
    private val passwordEyeIcon: ImageView? = parentView.findViewById(R.id.iv_password_eye)

    private val submitButton: Button? = parentView.findViewById(R.id.btn_submit)

    private var submitListener: View.OnClickListener? = null
    private var sendCodeListener: View.OnClickListener? = null
    private val sendCodeButton: Button? = parentView.findViewById(R.id.btn_send_code)
    /**
     * When the activity has been collected, get() returns null and ToastHelper falls back to the
     * application-context toast.
     */
    private val activityRef: WeakReference<Activity?> = WeakReference(this.activity)

    /**
     * Property initializers and init run in declaration order, so this block must stay below the
     * findViewById fields or the listeners would be set on views not yet assigned.
     */
    init {
        setupListeners()
    }

    private fun setupListeners() {
        // 密码输入过滤
        passwordInput?.filters = arrayOf(
            InputCharFilter.create(),
            InputFilter.LengthFilter(20)
        )

        // 邮箱输入过滤
        emailInput?.filters = arrayOf(
            InputCharFilter.create(),
            InputFilter.LengthFilter(50)
        )
        // 邮箱输入框监听
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            // Only emptiness drives the clear icon; validity is rechecked separately.
            override fun afterTextChanged(editable: Editable) {
                if ("" != emailInput?.text.toString()) {
                    emailClearIcon?.visibility = View.VISIBLE
                } else {
                    emailClearIcon?.visibility = View.GONE
                }
                isFormValid()
            }
        })
        emailInput?.setOnClickListener { v -> onEmailInputClick(v) }
        emailClearIcon?.setOnClickListener { v -> clearEmailInput(v) }
        // 密码输入框监听
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Removes characters from U+4E00 to U+9FFF: typing "a中b" deletes index 1 and
                // leaves "ab".
                if (editable.isNotEmpty()) {
                    // From the end, so a deletion does not move the characters still to check. A
                    // deletion runs this watcher again, which may already have shortened the text.
                    for (index in editable.length - 1 downTo 0) {
                        // This uses continue rather than break, so lower indexes are still checked
                        // after the text shrinks.
                        if (index >= editable.length) continue
                        val ch = editable[index]
                        if (ch in '\u4E00'..'\u9FFF') {
                            editable.delete(index, index + 1)
                        }
                    }
                }

                // The text is read after stripping, so a password made only of removed characters
                // counts as empty and hides both icons.
                if ("" != passwordInput?.text.toString()) {
                    if (!passwordEyeEnabled) {
                        passwordEyeIcon?.visibility = View.VISIBLE
                    }
                    passwordClearIcon?.visibility = View.VISIBLE
                } else {
                    if (!passwordEyeEnabled) {
                        passwordEyeIcon?.visibility = View.GONE
                    }
                    passwordClearIcon?.visibility = View.GONE
                }
                isFormValid()
            }
        })
        passwordEyeIcon?.setOnClickListener { v -> togglePasswordVisibility(v) }
        passwordClearIcon?.setOnClickListener { v -> clearPasswordInput(v) }
        // 输入框监听
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                isFormValid()
            }
        })
        submitButton?.setOnClickListener { v -> onSubmitClick(v) }

        sendCodeButton?.setOnClickListener { v -> onSendCodeClick(v) }
    }
    
    // Clicking the email field does nothing
    private fun onEmailInputClick(v: View) {
    }

    private fun clearEmailInput(v: View) {
        emailInput?.setText("")
    }

    private fun clearPasswordInput(v: View) {
        passwordInput?.setText("")
    }

    private fun onSendCodeClick(v: View) {
        // With no email field the listener always fires; otherwise getEmail shows the
        // invalid-email toast for a bad address, and the listener runs only if isValidEmail
        // accepts what getEmail returns.
        if (emailInput == null || InputValidator.isValidEmail(this.getEmail())) {
            sendCodeListener?.onClick(v)
        }
    }

    private fun togglePasswordVisibility(v: View) {
        // Any transformation other than the HideReturns singleton counts as hidden, so the tap
        // switches to visible text.
        if (passwordInput?.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
            passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // Keeps the cursor at the end of the text after the transformation swap.
            passwordInput?.text?.let { passwordInput?.setSelection(it.length) }
            // The elvis return lets the next line use passwordEyeIcon without a safe call; with no
            // icon, only the text transformation changes.
            passwordEyeIcon?: return
            passwordEyeIcon.setImageResource(R.drawable.hw_eye_open)
        } else {
            passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            passwordInput?.text?.let { passwordInput?.setSelection(it.length) }
            passwordEyeIcon?: return
            passwordEyeIcon.setImageResource(R.drawable.hw_eye_close)
        }
    }

    private fun onSubmitClick(v: View) {
        submitListener?.onClick(v)
    }

    /**
     * Resolves strings through GameConfig's context rather than the activity, so messages still
     * load after activityRef is cleared.
     */
    private fun getAppString(id: Int): String {
        return GameConfig.getInstance().context.resources.getString(id)
    }

    /**
     * A missing field counts as valid. Example: a valid email and password, with codeLayout GONE
     * and an empty code, yields true.
     */
    private fun isFormValid(): Boolean {
        val emailValid = emailInput == null || InputValidator.isValidEmail(emailInput.text.toString())
        val passwordValid = passwordInput == null || InputValidator.isValidPassword(passwordInput.text.toString())
        
        val codeValid: Boolean = if (codeInput != null) {
            if (codeLayout != null && codeLayout.visibility == View.GONE) {
                true // 验证码不可见，不验证
            } else InputValidator.isValidCode(codeInput.text.toString())
        } else {
            true // 验证码输入框为空，不验证
        }
        
        return emailValid && passwordValid && codeValid
    }

    /**
     * An invalid password shows a toast and yields an empty string, so callers must treat empty as
     * failure.
     */
    fun getPassword(): String {
        val password = passwordInput?.text.toString()
        if (InputValidator.isValidPassword(password)) {
            return password
        } else {
            ToastHelper.showToast(activityRef.get(), getAppString(R.string.hw_error_password_invalid))
        }
        return ""
    }

    fun clearInputs() {
        passwordInput?.setText("")
        emailInput?.setText("")
        codeInput?.setText("")
    }

    /**
     * delay is in seconds and the button stays disabled until onFinish or cancelCountdown.
     */
    fun startCountdown(delay: Int) {
        sendCodeButton?.isEnabled = false
        // Int delay times 1000L is computed as a Long, so large delays do not overflow Int.
        countDownTimer = object : CountDownTimer(delay * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                sendCodeButton?: return
                // Integer division shows whole seconds: 42500 ms left displays "42s".
                sendCodeButton.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                // Restores the send-code label and re-enables the button once the time is up.
                sendCodeButton?.text = (getAppString(R.string.hw_msg_email_code))
                sendCodeButton?:return
                sendCodeButton.isEnabled = true
            }
        }
        countDownTimer?.start()
    }

    fun setSubmitListener(submitListener: View.OnClickListener?) {
        this.submitListener = submitListener
    }

    fun getEmail(): String {
        val email = emailInput?.text.toString()
        if (InputValidator.isValidEmail(email)) {
            return email
        } else {
            ToastHelper.showToast(activityRef.get(), getAppString(R.string.hw_error_email_invalid))
        }
        return ""
    }

    /**
     * Checks in order: a valid typed code, then the closeBdMailVerify flag, which returns a fixed
     * code string, then a toast and an empty result.
     */
    fun getCode(): String {
        if (codeInput != null && InputValidator.isValidCode(codeInput.text.toString())) {
            return codeInput?.text.toString()
        }
        
        // 获取不到验证码，检查开关状态
        if (SessionManager.initData.productConfig.closeBdMailVerify) {
            return "000000"
        }
        
        // 验证码为空或格式错误
        var msg = R.string.hw_error_code_invalid
        // The empty-code message is chosen only when the field exists and is blank; a missing
        // field keeps the invalid-code message.
        if (codeInput != null && codeInput.text.toString().length == 0) {
            msg = R.string.hw_error_code_empty
        }
        ToastHelper.showToast(activityRef.get(), getAppString(msg))
        return ""
    }

    fun setSendCodeListener(sendCodeListener: View.OnClickListener?) {
        this.sendCodeListener = sendCodeListener
    }
    
    /**
     * Callable with no timer running; the button label and enabled state are reset either way.
     */
    fun cancelCountdown() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
        sendCodeButton?.text = getAppString(R.string.hw_msg_email_code)
        sendCodeButton?.isEnabled = true
    }
}

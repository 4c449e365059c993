/*
 * Runs the email and password fields of a login screen. It finds the views once, then attaches
 * filters, text watchers and click handlers that show or hide the clear, eye, alert and tip views
 * as the text changes. Saved history accounts that pass the email check fill a drop-down popup
 * that is built under the email field each time it opens; picking an entry fills the field, and
 * deleting one removes it from the popup, the shared accounts list and the stored history.
 * getEmail and getPassword run the validators, paint the error or normal state, and return an
 * empty string when a check fails.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.eldedex.game.R
import com.eldedex.game.innerbean.LastLoginInfo
import java.lang.ref.WeakReference

/**
 * 登录面板管理：邮箱/密码输入。
 */
class LoginInputPanel(activity: Activity, parentView: View) {
    /**
     * The popup and validation paths read the activity through this reference. When it has been
     * cleared they return early or fall back to literal colors.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    private var emailLayout: LinearLayout? = null
    private var emailEdit: EditText? = null
    private var emailClear: ImageView? = null
    private var emailAlert: ImageView? = null
    private var emailTips: TextView? = null

    private var passwordLayout: LinearLayout? = null
    private var passwordEdit: EditText? = null
    private var passwordTips: TextView? = null
    private var passwordAlert: ImageView? = null
    private var passwordClear: ImageView? = null
    private var passwordEye: ImageView? = null

    private var emailMoreLayout: FrameLayout? = null
    private var emailMore: ImageView? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Holds the history accounts that pass the email check, in stored order. The popup view
     * receives this same list and removes entries from it on delete, so later popups show only
     * what is left.
     */
    private val accounts: MutableList<String> = ArrayList()

    /**
     * Callback for the length rule in the password watcher. It receives true once the field holds
     * six or more characters and false below that, after every edit, including clearing through
     * setText.
     */
    interface PasswordValidityListener {
        fun onPasswordValidityChanged(isValid: Boolean)
    }

    /**
     * Optional; with none set, password edits only update the views.
     */
    var validityListener: PasswordValidityListener? = null

    /**
     * Order matters here. bindViews must run first because every later step reads the fields it
     * fills. The history step comes last, so its setText calls go through the email watcher that
     * is already attached, which resets the tip and the clear icon.
     */
    init {
        bindViews(parentView)
        setupFocusHandling()
        setupEmailInputListener(activity)
        setupEmailClearListener()
        setupPasswordInputListener(activity)
        setupPasswordClearListener()
        setupPasswordEyeToggle()
        setupEmailMoreImgListener()
        setupEmailMoreButtonVisibility()
    }

    private fun bindViews(parentView: View) {
        // Email
        emailLayout = parentView.findViewById(R.id.ll_email)
        emailEdit = parentView.findViewById(R.id.et_email)
        emailClear = parentView.findViewById(R.id.iv_email_clear)
        emailAlert = parentView.findViewById(R.id.iv_email_alert)
        emailTips = parentView.findViewById(R.id.tv_tips_email)

        // Password
        passwordLayout = parentView.findViewById(R.id.ll_password)
        passwordEdit = parentView.findViewById(R.id.et_password)
        passwordTips = parentView.findViewById(R.id.tv_tips_password)
        passwordAlert = parentView.findViewById(R.id.iv_password_alert)
        passwordClear = parentView.findViewById(R.id.iv_password_clear)
        passwordEye = parentView.findViewById(R.id.iv_password_eye)

        // 更多（邮箱选择入口）
        emailMoreLayout = parentView.findViewById(R.id.fl_email_more)
        emailMore = parentView.findViewById(R.id.iv_email_more)
    }

    /**
     * Either field gaining focus closes an open account popup, so the list closes when the user
     * moves into a field.
     */
    private fun setupFocusHandling() {
        val listener = View.OnFocusChangeListener { _, hasFocus: Boolean ->
            if (hasFocus) {
                if (popupWindow != null && popupWindow!!.isShowing) {
                    popupWindow!!.dismiss()
                }
            }
        }
        emailEdit?.onFocusChangeListener = listener
        passwordEdit?.onFocusChangeListener = listener
    }

    /**
     * Email input passes through InputCharFilter.create() and is capped at 50 characters. Filters
     * also apply to text set through setText.
     */
    private fun setupEmailInputListener(activity: Activity) {
        emailEdit?.let { edit ->
            edit.filters = arrayOf<InputFilter>(
                InputCharFilter.create(),
                InputFilter.LengthFilter(50)
            )

            // A click on an already focused field fires no focus change, so the click dismisses
            // the popup as well.
            edit.setOnClickListener {
                if (popupWindow != null && popupWindow!!.isShowing) {
                    popupWindow!!.dismiss()
                }
            }

            edit.addTextChangedListener(object : TextWatcher {
                // Any edit clears a prior error: the alert is hidden and the tip goes back to the
                // hint text and color. An empty field then hides both the tip and the clear
                // button, while a non-empty one shows the clear button.
                override fun afterTextChanged(s: Editable?) {
                    emailAlert?.visibility = View.GONE
                    emailTips?.visibility = View.VISIBLE
                    emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                    emailTips?.text = activity.resources.getString(R.string.hw_inputBox_email_hint)
                    if ("" != s?.toString()) {
                        emailClear?.visibility = View.VISIBLE
                    } else {
                        emailClear?.visibility = View.GONE
                        emailTips?.visibility = View.GONE
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    /**
     * Clearing goes through setText, so the email watcher runs and hides the clear button and the
     * tip.
     */
    private fun setupEmailClearListener() {
        emailClear?.setOnClickListener {
            emailEdit?.setText("")
        }
    }

    /**
     * Follows the same scheme as the email field but is capped at 20 characters, and the eye
     * toggle is shown and hidden together with the clear button.
     */
    private fun setupPasswordInputListener(activity: Activity) {
        passwordEdit?.let { edit ->
            edit.filters = arrayOf<InputFilter>(
                InputCharFilter.create(),
                InputFilter.LengthFilter(20)
            )

            edit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    passwordAlert?.visibility = View.GONE
                    passwordTips?.visibility = View.VISIBLE
                    passwordTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                    passwordTips?.text = activity.resources.getString(R.string.hw_inputBox_password_hint)

                    if ("" != s?.toString()) {
                        passwordClear?.visibility = View.VISIBLE
                        passwordEye?.visibility = View.VISIBLE
                    } else {
                        passwordClear?.visibility = View.GONE
                        passwordEye?.visibility = View.GONE
                        passwordTips?.visibility = View.GONE
                    }

                    // This six-character check is separate from InputValidator.isValidPassword,
                    // which getPassword uses. For example, typing a fifth and then a sixth
                    // character reports false and then true.
                    val len = s?.length ?: 0
                    validityListener?.onPasswordValidityChanged(len >= 6)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    private fun setupPasswordClearListener() {
        passwordClear?.setOnClickListener {
            passwordEdit?.setText("")
        }
    }

    /**
     * Compares by identity with the shared instance. Only the plain-text method counts as shown;
     * any other value, including the masking method, leads to showPassword.
     */
    private fun setupPasswordEyeToggle() {
        passwordEye?.setOnClickListener {
            val method = passwordEdit?.transformationMethod
            if (method === HideReturnsTransformationMethod.getInstance()) {
                hidePassword()
            } else {
                showPassword()
            }
        }
    }

    /**
     * The arrow area acts as a toggle: a second tap closes the open popup instead of building
     * another one.
     */
    private fun setupEmailMoreImgListener() {
        emailMoreLayout?.setOnClickListener {
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            } else {
                showAccountPopup()
            }
        }
    }

    /**
     * Runs once, at construction. With no accounts left after filtering, the arrow area is hidden.
     * With exactly one, that account is filled in and no list is offered. With two or more, the
     * first is filled in and the arrow becomes tappable.
     */
    private fun setupEmailMoreButtonVisibility() {
        val loginInfo: LastLoginInfo = LastLoginHolder.getLastLoginInfo()
        val history = loginInfo.historyAccount
        if (history.isEmpty()) {
            emailMoreLayout?.visibility = View.GONE
            return
        }

        // 过滤为邮箱
        for (item in history) {
            // Entries that fail the check stay in the stored history but are not offered in the
            // popup.
            if (InputValidator.isValidEmail(item)) {
                accounts.add(item!!)
            }
        }

        if (accounts.size == 0) {
            emailMoreLayout?.visibility = View.GONE
        } else if (accounts.size == 1) {
            emailEdit?.setText(accounts[0])
            emailMoreLayout?.visibility = View.GONE
        } else {
            emailMoreLayout?.visibility = View.VISIBLE
            emailMoreLayout?.isClickable = true
            emailMoreLayout?.isFocusable = true
            emailClear?.visibility = View.GONE
            emailEdit?.setText(accounts[0])
        }
    }

    /**
     * Masks the text, puts the cursor back at the end after swapping the transformation, and shows
     * the closed-eye icon.
     */
    fun hidePassword() {
        passwordEdit?.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordEdit?.setSelection(passwordEdit?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_close)
    }

    /**
     * Does nothing when no popup has been built.
     */
    fun dismissPopup() {
        popupWindow?.dismiss()
    }

    fun showPassword() {
        passwordEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        passwordEdit?.setSelection(passwordEdit?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_open)
    }

    /**
     * Validation runs first and paints the field's error or normal state as a side effect. An
     * invalid password comes back as an empty string, so callers can test for empty.
     */
    fun getPassword(): String {
        return if (validatePassword()) passwordEdit?.text.toString() else ""
    }

    /**
     * Same contract as getPassword, applied to the email field.
     */
    fun getEmail(): String {
        return if (validateEmail()) emailEdit?.text.toString() else ""
    }

    /**
     * Rebuilds the popup view from the current accounts every time it opens. The keyboard is
     * hidden first. The width follows the email row, falling back to the field width, and each row
     * is one field height tall.
     */
    private fun showAccountPopup() {
        val activity = activityRef.get() ?: return
        val editText = emailEdit ?: return

        hideKeyboard(activity)

        val popupView = createAccountPopupView(activity, accounts, editText)
        val widthPx = emailLayout?.width ?: editText.width
        val itemHeight = editText.height
        // The popup shows at most five rows. With itemHeight 120, three accounts give 360; eight
        // accounts are capped at 600, and the rest are reached by scrolling.
        var heightPx = accounts.size * itemHeight
        if (heightPx > itemHeight * 5) {
            heightPx = itemHeight * 5
        }

        // Replaces any earlier popup reference. INPUT_METHOD_NOT_NEEDED marks the popup as not
        // interacting with the soft keyboard.
        popupWindow = PopupWindow(popupView, widthPx, heightPx).apply {
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        }

        popupWindow?.showAsDropDown(editText)
    }

    /**
     * Builds one inflated row per account inside a vertical LinearLayout wrapped in a ScrollView,
     * so rows beyond the popup height scroll. data is the panel's accounts list, so removals here
     * change it.
     */
    private fun createAccountPopupView(
        activity: Activity,
        data: MutableList<String>,
        et: EditText
    ): View {
        val root = LinearLayout(activity).apply { setBackgroundColor(0) }
        val height = et.height
        val popParams = LinearLayout.LayoutParams(emailLayout?.width ?: et.width, height)

        for (content in data) {
            val itemView = activity.layoutInflater.inflate(R.layout.qg_view_login_item, null)
            val tv = itemView.findViewById<TextView>(R.id.qg_txt_login_item)
            tv.text = content

            // Picking a row closes the popup, resets any email error styling and fills the field.
            // The setText also passes through the email watcher.
            tv.setOnClickListener {
                popupWindow?.dismiss()
                // reset email alert state
                if (emailAlert != null && emailTips != null) {
                    emailAlert!!.visibility = View.GONE
                    emailTips!!.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                    emailTips!!.text = activity.resources.getString(R.string.hw_inputBox_email_hint)
                }
                et.setText(tv.text.toString())
            }

            val del = itemView.findViewById<ImageView>(R.id.qg_img_login_info_delete)
            // Deleting a row empties the field only if it holds that account. It then removes the
            // row, the stored history entry and the list entry.
            del.setOnClickListener {
                val value = tv.text.toString()
                if (et.text.toString() == value) {
                    et.setText("")
                }
                itemView.visibility = View.GONE
                root.removeView(itemView)
                // remove from login history
                LastLoginHolder.removeHistoryAccount(value)
                data.remove(value)

                // Once the last row is gone, the arrow icon is hidden and the popup is closed.
                // Otherwise the popup is resized to min(5, remaining) rows: 7 left gives 5 rows,
                // and 2 left gives 2.
                if (root.childCount == 0) {
                    emailMore?.visibility = View.GONE
                    popupWindow?.dismiss()
                    data.clear()
                } else {
                    root.invalidate()
                    popupWindow?.update(emailLayout?.width ?: et.width, et.height * 5.coerceAtMost(data.size))
                }
            }

            root.addView(itemView, popParams)
        }

        val popParams2 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        root.orientation = LinearLayout.VERTICAL
        root.layoutParams = popParams2
        root.setPadding(1, 1, 1, 1)
        root.setBackgroundResource(R.drawable.qg_account_pop_bg)
        // Dividers are drawn only between rows, not before the first or after the last.
        root.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        root.dividerDrawable = activity.resources.getDrawable(R.drawable.qg_input_divider_s)
        root.invalidate()

        val scrollView = ScrollView(activity)
        scrollView.addView(root)
        return scrollView
    }

    private fun hideKeyboard(activity: Activity) {
        // Uses the decor view's window token, so the keyboard closes whichever field holds focus.
        val imm = activity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * On failure it shows the alert, colors the tip with the alert color, picks the empty or
     * invalid message depending on whether the text is empty, and gives the row the error
     * background. On success it reverts all of that. The literal colors are used only when the
     * activity reference is cleared.
     */
    private fun validateEmail(): Boolean {
        val email = emailEdit?.text.toString()
        val isValid = InputValidator.isValidEmail(email)
        if (!isValid) {
            emailAlert?.visibility = View.VISIBLE
            emailTips?.visibility = View.VISIBLE
            emailTips?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: 0xFFFFFF00.toInt())
            if (TextUtils.isEmpty(email)) {
                emailTips?.setText(R.string.hw_error_email_empty)
            } else {
                emailTips?.setText(R.string.hw_error_email_invalid)
            }
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            emailAlert?.visibility = View.GONE
            emailTips?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: 0xFFFFFFFF.toInt())
            emailTips?.setText(activityRef.get()?.resources?.getString(R.string.hw_inputBox_email_hint))
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }

    /**
     * Mirrors validateEmail for the password row, using InputValidator.isValidPassword rather than
     * the six-character rule that is sent to the listener.
     */
    private fun validatePassword(): Boolean {
        val password = passwordEdit?.text.toString()
        val isValid = InputValidator.isValidPassword(password)
        if (!isValid) {
            passwordAlert?.visibility = View.VISIBLE
            passwordTips?.visibility = View.VISIBLE
            passwordTips?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: 0xFFFFFF00.toInt())
            if (TextUtils.isEmpty(password)) {
                passwordTips?.setText(R.string.hw_error_password_empty)
            } else {
                passwordTips?.setText(R.string.hw_error_password_invalid)
            }
            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            passwordAlert?.visibility = View.GONE
            passwordTips?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: 0xFFFFFFFF.toInt())
            passwordTips?.setText(R.string.hw_inputBox_password_hint)
            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }
}

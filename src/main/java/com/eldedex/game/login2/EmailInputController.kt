/*
 * Wraps the email field of a login layout: it finds the field, its clear icon and its container in
 * a parent view, limits input to 50 characters behind a character filter, and shows the clear icon
 * only while text is present. After each edit it tells the optional listener whether the text is
 * at least six characters long. getValidEmail runs the full format check. On failure it shows a
 * toast and an error background and returns an empty string, and on success it returns the text.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.eldedex.game.R
import java.lang.ref.WeakReference

/**
 * 邮箱输入控制器，处理邮箱输入框的验证、清除和状态管理
 */
class EmailInputController(parentView: View, activity: Activity) {
    
    private var emailField: EditText? = null
    private var clearButton: ImageView? = null
    private var emailContainer: LinearLayout? = null
    
    var listener: ValidityListener? = null
    /**
     * Held weakly so this controller does not keep the activity alive; if it has been collected,
     * the error text looked up in validateEmail is null.
     */
    private var activityRef = WeakReference(activity)
    
    /**
     * 验证状态监听器
     */
    interface ValidityListener {
        fun onValidityChanged(isValid: Boolean)
    }
    
    /**
     * Views must be found before listeners are attached, because setupListeners uses the fields
     * that initViews fills.
     */
    init {
        initViews(parentView)
        setupListeners()
    }
    
    /**
     * 初始化视图组件
     */
    private fun initViews(parentView: View) {
        emailField = parentView.findViewById(R.id.et_email)
        clearButton = parentView.findViewById(R.id.iv_email_clear)
        emailContainer = parentView.findViewById(R.id.ll_email)
        
        // 设置输入过滤器
        emailField?.filters = arrayOf(
            InputCharFilter.create(),
            InputFilter.LengthFilter(50)
        )
    }
    
    /**
     * 设置事件监听器
     */
    private fun setupListeners() {
        clearButton?.setOnClickListener { onClearClicked(it) }
        
        emailField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(editable: Editable?) {
                val text = editable.toString()
                val isEmpty = "" == text
                
                // 切换清除按钮显示状态
                // The clear button is shown only while there is text to clear.
                if (!isEmpty) {
                    clearButton?.visibility = View.VISIBLE
                } else {
                    clearButton?.visibility = View.GONE
                }
                
                // 输入长度 >= 6 时通知监听器为有效
                listener?.onValidityChanged((editable?.length ?: 0) >= 6)
            }
        })
    }
    
    /**
     * 清除按钮点击处理
     */
    private fun onClearClicked(view: View) {
        emailField?.setText("")
    }
    
    /**
     * 清空邮箱输入
     */
    fun clearEmail() {
        emailField?.setText("")
    }
    
    /**
     * 获取经过验证的邮箱，如果验证失败返回空字符串
     */
    fun getValidEmail(): String {
        // Callers get an empty string when the check fails, so an empty result has to be treated
        // as invalid.
        return if (validateEmail()) {
            emailField?.text.toString()
        } else {
            ""
        }
    }
    
    /**
     * 验证邮箱格式有效性
     */
    private fun validateEmail(): Boolean {
        val emailText = emailField?.text.toString()
        
        if (!InputValidator.isValidEmail(emailText)) {
            val context = activityRef.get()
            // An empty field gets the empty-email message; any other text that fails
            // InputValidator gets the invalid-format message.
            val errorMessage = if (TextUtils.isEmpty(emailText)) {
                context?.getString(R.string.hw_error_email_empty)
            } else {
                context?.getString(R.string.hw_error_email_invalid)
            }
            
            ToastHelper.showToast(context, errorMessage)
            emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
            return false
        }
        
        // Resetting the background here clears an earlier error highlight once the text passes.
        emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        return true
    }
}

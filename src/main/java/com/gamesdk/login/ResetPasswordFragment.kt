package com.gamesdk.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eldedex.game.R
import com.eldedex.game.login2.BaseFragment2
import com.eldedex.game.login2.ClickDebounceListener
import com.eldedex.game.login2.EventMessage
import com.eldedex.game.login2.LoginForm
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Forgot password, step 2: the code sent to the account and the new password. */
class ResetPasswordFragment : BaseFragment2() {
    private var account = ""
    private var form: LoginForm? = null

    fun setAccount(account: String) {
        this.account = account
    }

    private fun host() = activity as? LoginFragmentListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_reset_password, container, false)
        view.findViewById<TextView>(R.id.tv_account).text = account
        val form = LoginForm(activity, view)
        form.setSendCodeListener { host()?.onSendEmailCode(account, 4) }
        form.setSubmitListener(ClickDebounceListener {
            // Each getter shows its message and answers "" when its field is not valid.
            val code = form.getCode()
            val password = if (code.isEmpty()) "" else form.getPassword()
            if (password.isNotEmpty()) {
                host()?.onResetSubmit(account, password, password, code)
            }
        })
        view.findViewById<View>(R.id.ib_exit).setOnClickListener { host()?.onBackToLogin() }
        this.form = form
        return view
    }

    /** A resent code starts the countdown of the send button; a refused one stops it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendCodeResult(message: EventMessage) {
        if (message.type == "send_code.success") {
            form?.startCountdown(60)
        } else if (message.type == "send_code.failed") {
            form?.cancelCountdown()
        }
    }
}

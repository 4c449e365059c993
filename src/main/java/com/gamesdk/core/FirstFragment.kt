/*
 * Shows the currently bound email and a code field, and hides the new-email row of the layout. The
 * presenter sends the code and checks it with the server. A code that passes local validation is
 * sent for checking, and once the server accepts it the host activity moves to step 2 with the
 * current email and that same code.
 */
package com.gamesdk.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.eldedex.game.R
import com.eldedex.game.login2.InputValidator
import com.eldedex.game.login2.SessionManager
import com.eldedex.game.login2.ToastHelper
import com.eldedex.game.login2.VerifyPresenter
import com.eldedex.game.user.activity.EmailBindChangeActivity

/** Change bound email, step 1: verify the current email. */
class FirstFragment : Fragment(), VerifyPresenter.VerifyView {
    private val presenter = VerifyPresenter(this)
    private var email: String? = null
    private var codeInput: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_email_change, container, false)
        // The address is read each time the view is created and is the one handed to step 2.
        email = SessionManager.buildQGUserBindInfo().emailAccountName
        view.findViewById<TextView>(R.id.tv_current_email).text = getString(R.string.hw_change_email_current, email)
        // The same layout serves step 2; only the code row is needed here.
        view.findViewById<View>(R.id.ll_email).visibility = View.GONE
        codeInput = view.findViewById(R.id.et_code)
        view.findViewById<View>(R.id.btn_send_code).setOnClickListener { presenter.sendCode() }
        view.findViewById<View>(R.id.btn_submit).setOnClickListener { onNextClick() }
        return view
    }

    private fun onNextClick() {
        // A missing field gives the text "null", which isValidCode then judges.
        val code = codeInput?.text.toString()
        if (!InputValidator.isValidCode(code)) {
            ToastHelper.showToastRes(activity, R.string.hw_error_code_invalid)
            return
        }
        presenter.verifyToken(code)
    }

    override fun onVerified() {
        (activity as? EmailBindChangeActivity)?.showStep(2, email, codeInput?.text.toString())
    }

    /**
     * The code is read from the field at this moment, not at verification time.
     */
    override fun onCodeSent() = ToastHelper.showToastRes(activity, R.string.hw_msg_send_code_successful)

    override fun showSendError(message: String) = ToastHelper.showToast(activity, message)

    override fun showVerifyError(message: String) = ToastHelper.showToast(activity, message)
}

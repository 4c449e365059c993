/*
 * Collects a new email and its code, can request that code, and on submit posts step 1's code, the
 * new email and the new code with the session token to /user/changeEmail. Success closes the host
 * activity with RESULT_OK. Any server error is shown as a toast through the shared answer
 * callback.
 */
package com.gamesdk.core

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.eldedex.game.R
import com.eldedex.game.login2.EmailInputController
import com.eldedex.game.login2.InputValidator
import com.eldedex.game.login2.LoginStatsReporter
import com.eldedex.game.login2.RequestCallback
import com.eldedex.game.login2.SessionManager
import com.eldedex.game.login2.ToastHelper
import org.json.JSONObject

/** Change bound email, step 2: the new email and its code; `email` and `code` (step 1's) come as arguments. */
class SecondFragment : Fragment() {
    private var emailInput: EmailInputController? = null
    private var codeInput: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_email_change, container, false)
        view.findViewById<TextView>(R.id.tv_current_email).text =
            getString(R.string.hw_change_email_current, arguments?.getString("email"))
        // When getValidEmail gives null or empty, both the send and the submit action stop without
        // a request.
        emailInput = EmailInputController(view, requireActivity())
        codeInput = view.findViewById(R.id.et_code)
        view.findViewById<View>(R.id.btn_send_code).setOnClickListener { onSendCodeClick() }
        val submit = view.findViewById<Button>(R.id.btn_submit)
        submit.setText(R.string.hw_btn_submit)
        submit.setOnClickListener { onSubmitClick() }
        return view
    }

    private fun onSendCodeClick() {
        val email = emailInput?.getValidEmail()
        if (email.isNullOrEmpty()) return
        LoginStatsReporter.requestEmailCode(email, 5, answer {
            ToastHelper.showToastRes(activity, R.string.hw_msg_send_code_successful)
        })
    }

    private fun onSubmitClick() {
        val email = emailInput?.getValidEmail()
        if (email.isNullOrEmpty()) return
        val code = codeInput?.text.toString()
        if (!InputValidator.isValidCode(code)) {
            ToastHelper.showToastRes(activity, R.string.hw_error_code_invalid)
            return
        }
        // oldCode comes from the arguments and is null if absent; org.json's put with a null value
        // removes the key, so the request then carries no oldCode.
        val params = JSONObject().put("authToken", SessionManager.authToken)
            .put("oldCode", arguments?.getString("code")).put("newEmail", email).put("newCode", code)
        LoginStatsReporter.post("/user/changeEmail", params, answer {
            ToastHelper.showToastRes(activity, R.string.hw_change_email_success)
            // The result reaches whoever started the activity for result before the activity
            // finishes.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        })
    }

    /** Runs [done] on success; an error's message is shown. */
    private fun answer(done: () -> Unit) = object : RequestCallback<JSONObject> {
        // Answers arrive on the main thread, so the toast is shown directly; activity is passed as
        // is and can be null once the fragment has detached.
        override fun onSuccess(result: JSONObject) = done()

        override fun onFailed(error: ApiError) = ToastHelper.showToast(activity, error.message)
    }
}

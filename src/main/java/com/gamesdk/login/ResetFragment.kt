package com.gamesdk.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.eldedex.game.R
import com.eldedex.game.login2.BaseFragment2
import com.eldedex.game.login2.ClickDebounceListener
import com.eldedex.game.login2.LoginForm

/** Forgot password, step 1: the account that gets the code (the host checks it and sends a type-4 code). */
class ResetFragment : BaseFragment2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_reset, container, false)
        val form = LoginForm(activity, view)
        form.setSubmitListener(ClickDebounceListener {
            // getEmail shows the message and answers "" when the address is not valid.
            val account = form.getEmail()
            if (account.isNotEmpty()) {
                (activity as? LoginFragmentListener)?.onVerifyAccount(account)
            }
        })
        view.findViewById<View>(R.id.ib_exit).setOnClickListener { (activity as? LoginFragmentListener)?.onBackToLogin() }
        return view
    }
}

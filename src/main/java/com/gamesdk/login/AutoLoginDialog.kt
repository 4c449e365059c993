/*
 * Shows the saved username and, on tap, passes the saved token to the callback set by newInstance.
 * The host calls submit after the token login succeeds; this dismisses the dialog and tells a
 * LoginPresenter.View host the login is ready. Choosing another account, by the link or by back,
 * dismisses the dialog, notifies the callback and returns a LoginFragmentListener host to the
 * login screen.
 */
package com.gamesdk.login

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.eldedex.game.R

/** Offers the saved account: log in with its token, or choose another way. */
class AutoLoginDialog : DialogFragment() {
    interface Callback {
        fun onLoginWithToken(token: String)
        fun onCancel()
    }

    /**
     * Set only by newInstance and not kept in the arguments, so a dialog the system recreates has
     * none, and its actions notify no callback.
     */
    private var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.hw_activityDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qg_dialog_auto_login, container, false)
        view.findViewById<TextView>(R.id.tv_auto_account).text = requireArguments().getString("username")
        view.findViewById<View>(R.id.btn_auto_login).setOnClickListener {
            // Stays disabled: success submits the dialog, failure closes it.
            it.isEnabled = false
            callback?.onLoginWithToken(requireArguments().getString("token", ""))
        }
        view.findViewById<View>(R.id.tv_auto_other).setOnClickListener { useAnotherAccount() }
        return view
    }

    /** Back on the dialog chooses another account too. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        useAnotherAccount()
    }

    private fun useAnotherAccount() {
        // The activity is read before dismissing, so the host can still be reached after the
        // fragment detaches.
        val host = activity
        // Dismissing with state loss lets this run even after the activity has saved its state.
        dismissAllowingStateLoss()
        callback?.onCancel()
        (host as? LoginFragmentListener)?.onBackToLogin()
    }

    /** The token login succeeded: the dialog closes and the host finishes the login. */
    fun submit() {
        val host = activity
        dismissAllowingStateLoss()
        (host as? LoginPresenter.View)?.onLoginReady()
    }

    companion object {
        @JvmStatic
        fun newInstance(username: String, token: String, callback: Callback): AutoLoginDialog {
            val dialog = AutoLoginDialog()
            dialog.arguments = Bundle().apply {
                putString("username", username)
                putString("token", token)
            }
            dialog.callback = callback
            return dialog
        }
    }
}

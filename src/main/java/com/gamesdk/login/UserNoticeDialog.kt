/*
 * Shows the post-login notice dialog. create stores the nickname in the arguments, and
 * onCreateView reads it back with requireArguments, so an instance built without create fails when
 * its view is made. The content shows SessionManager's tips and is hidden when there are none. The
 * enter button dismisses the dialog, and onDismiss passes the first dismissal to the listener set
 * by setOnDismissListener.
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
import com.eldedex.game.login2.SessionManager

/** The welcome notice shown after a login, with the server's tips when it sent some. */
class UserNoticeDialog : DialogFragment() {
    /**
     * Cleared in onDismiss once called, so a later dismissal reaches no listener.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.hw_activityDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qg_dialog_user_notice, container, false)
        view.findViewById<TextView>(R.id.tv_notice_title).text =
            getString(R.string.hw_notice_welcome, requireArguments().getString("nickname"))
        val content = view.findViewById<TextView>(R.id.tv_notice_content)
        val tips = SessionManager.tips
        content.text = tips
        // Null or empty tips leave no blank content area in the dialog.
        content.visibility = if (tips.isNullOrEmpty()) View.GONE else View.VISIBLE
        // dismissAllowingStateLoss still closes the dialog after the activity has saved its state,
        // where dismiss would throw.
        view.findViewById<View>(R.id.btn_notice_enter).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    /** The listener hears of the first dismissal only. */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val listener = dismissListener
        // Clearing the field before the call keeps a listener that dismisses again from hearing it
        // twice.
        dismissListener = null
        listener?.onDismiss(dialog)
    }

    companion object {
        @JvmStatic
        fun create(nickname: String): UserNoticeDialog {
            val dialog = UserNoticeDialog()
            // Arguments survive the fragment being recreated, unlike a constructor parameter.
            dialog.arguments = Bundle().apply { putString("nickname", nickname) }
            return dialog
        }
    }
}

/*
 * Shows a brief success notice as a dialog, cuts the message to 20 characters, and reports to a
 * callback when the dialog closes. showWithCallback stores the callback and passes the message
 * through the overridden show into a field, which onCreateView reads when it builds the view. Once
 * the dialog starts, a main-thread handler dismisses it after a delay, and onDismiss then notifies
 * the callback. The callback and message are kept only in fields, not in arguments or saved state,
 * so an instance rebuilt by the system has neither.
 */
package com.eldedex.game.login2

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.eldedex.game.R

class CommitSuccessDialogFragment : DialogFragment() {
    private var callback: CommitCallback? = null
    private var message: String? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun newInstance(): CommitSuccessDialogFragment = CommitSuccessDialogFragment()
    }

    fun showWithCallback(manager: FragmentManager, message: String?, callback: CommitCallback?) {
        this.callback = callback
        show(manager, message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.hw_activityDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.qg_view_modify_success, container, false)
        val textView = view.findViewById<TextView>(R.id.qg_txt_dialog_commit)
        if (textView != null && message != null) {
            // Only messages longer than 20 characters are cut; for example, a 25-character message
            // shows its first 20 characters plus "...", while a message of exactly 20 stays whole.
            textView.text = if (message!!.length > 20) message!!.substring(0, 20) + "..." else message
        }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, including the timed one posted in onStart, so the caller
        // hears about each close whatever caused it.
        callback?.onDismissed()
    }

    // The tag argument carries the message text; the fragment is always shown under a fixed tag.
    override fun show(manager: FragmentManager, message: String?) {
        this.message = message
        super.show(manager, "CommittingSuccessFragment")
    }

    // Auto-closes 2000 ms after it is shown, also when it is shown again after recreation, and
    // tolerates state already saved. The timer is cancelled while stopped.
    override fun onStart() {
        super.onStart()
        mainHandler.postDelayed({ dismissAllowingStateLoss() }, 2000L)
    }

    override fun onStop() {
        // Passing null clears every pending message on this handler, which removes the delayed
        // dismiss so it cannot fire after stop; the next onStart posts a fresh one.
        mainHandler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    interface CommitCallback {
        fun onDismissed()
    }
}

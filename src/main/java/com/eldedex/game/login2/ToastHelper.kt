/*
 * Shows short messages to the user. When a live activity is given, it uses a centered toast built
 * from the qg_toast layout; otherwise it uses a plain toast on GameConfig's context. showToast and
 * showToastRes post the layout toast to the activity's UI thread. showHtmlToast renders the
 * message as HTML and shows it for the long duration on the calling thread.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.eldedex.game.GameConfig
import com.eldedex.game.R

object ToastHelper {

    private fun showCustomToast(activity: Activity, message: String?) {
        val layout = View.inflate(activity, R.layout.qg_toast, activity.findViewById<ViewGroup>(R.id.toast_layout))

        // The layout must contain a TextView with android.R.id.message, or this lookup fails.
        val messageText: TextView = layout.findViewById(android.R.id.message)
        messageText.text = message

        val toast = Toast(activity.applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }

    private fun showSystemToast(message: String?) {
        if (!(message == null || TextUtils.isEmpty(message) and (GameConfig.getInstance().context != null))) {
            // Uses GameConfig's context, so it needs no activity.
            Toast.makeText(GameConfig.getInstance().context, message, Toast.LENGTH_SHORT).show()
        }
    }

    fun showToastRes(activity: Activity?, resId: Int) {
        // With a null activity the string is never resolved, the message is null and no toast
        // appears.
        showToast(activity, activity?.getString(resId))
    }

    fun showToast(activity: Activity?, message: String?) {
        // 如果 activity 为 null，直接使用系统 Toast
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            showSystemToast(message)
            return
        }

        activity.runOnUiThread { this.showCustomToast(activity, message) }
    }

    fun showHtmlToast(activity: Activity?, message: String?) {
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            showSystemToast(message)
            return
        }

        val layout = View.inflate(activity, R.layout.qg_toast, activity.findViewById<ViewGroup>(R.id.toast_layout))

        val messageText: TextView = layout.findViewById(android.R.id.message)

        // API 24 and later take the flags overload; older devices use the single-argument form.
        val html = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(message)
        messageText.text = html

        val toast = Toast(activity.applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }
}

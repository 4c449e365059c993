/*
 * Builds one of two modal dialogs from an inflated layout: one has a single confirm button and an
 * optional title, and the other has left and right buttons reported through DialogCallback. Each
 * call inflates a fresh view, fills in the texts, wraps the view in a Dialog with the shared style
 * and shows it at once; nothing is kept between calls. In both dialogs, a button click first
 * dismisses the dialog and then notifies the caller, and a null listener or callback makes the
 * click only close the dialog.
 */
package com.eldedex.game.login2

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.eldedex.game.R

object CommonDialogs {
    interface DialogCallback {
        fun onLeft()
        fun onRight()
    }

    fun showConfirmDialog(
        context: Context,
        title: String,
        message: String,
        confirmListener: View.OnClickListener?
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.qg_dialog_with_confirm, null)
        val titleText = view.findViewById<TextView>(R.id.dialog_txt_title)
        val messageText = view.findViewById<TextView>(R.id.dialog_txt_message)
        val leftBtn = view.findViewById<Button>(R.id.dialog_left_btn)

        // An empty or null title hides the title view so that only the message shows, whereas
        // showTwoButtonDialog always sets its title text.
        if (TextUtils.isEmpty(title)) {
            titleText.visibility = View.GONE
        } else {
            titleText.visibility = View.VISIBLE
            titleText.text = title
        }
        messageText.text = message

        val dialog = Dialog(context, R.style.hw_activityDialog)
        dialog.setContentView(view)
        // Because cancel is off, back presses and touches outside do not close the dialog, so the
        // buttons are the only way to leave it.
        dialog.setCancelable(false)

        leftBtn.setOnClickListener { v ->
            dialog.dismiss()
            // The clicked button view is passed on to the listener after the dialog is already
            // dismissed.
            confirmListener?.onClick(v)
        }
        dialog.show()
    }

    fun showTwoButtonDialog(
        context: Context,
        title: String,
        message: String,
        callback: DialogCallback?
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.qg_base_dialog, null)
        val titleText = view.findViewById<TextView>(R.id.dialog_txt_title)
        val messageText = view.findViewById<TextView>(R.id.dialog_txt_message)
        val leftBtn = view.findViewById<Button>(R.id.dialog_left_btn)
        val rightBtn = view.findViewById<Button>(R.id.dialog_right_btn)

        titleText.text = title
        messageText.text = message

        val dialog = Dialog(context, R.style.hw_activityDialog)
        dialog.setContentView(view)
        // Not cancelable either, so onLeft or onRight is the only outcome the caller can receive.
        dialog.setCancelable(false)

        leftBtn.setOnClickListener { v ->
            dialog.dismiss()
            callback?.onLeft()
        }
        rightBtn.setOnClickListener { v ->
            dialog.dismiss()
            callback?.onRight()
        }
        dialog.show()
    }
}

package com.gamesdk.login

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment

/** The welcome notice shown after a login. */
class UserNoticeDialog : DialogFragment() {
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        TODO("login screens")
    }

    companion object {
        @JvmStatic
        fun create(nickname: String): UserNoticeDialog = TODO("login screens")
    }
}

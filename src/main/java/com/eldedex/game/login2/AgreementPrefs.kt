package com.eldedex.game.login2

import android.content.Context

/** Whether the user has accepted the terms and privacy policy on this device. */
object AgreementPrefs {
    private const val PREFS = "qg_agreement"

    fun isAgreed(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("agreed", false)

    fun setAgreed(context: Context, agreed: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("agreed", agreed).apply()
    }
}

package com.eldedex.game.login2

import android.content.Context

/** Reads the app's version code from the context. */
object ContextHelper {
    @Suppress("DEPRECATION")
    fun readCode(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            0
        }
    }
}

package com.eldedex.game.login2

import android.content.Context

/** Resolves a number from a context. */
interface CodeResolver {
    fun resolveCode(context: Context): Int
}

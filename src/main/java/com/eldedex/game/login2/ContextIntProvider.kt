/*
 * Implements CodeResolver by handing the given context to ContextHelper.readCode and returning its
 * int.
 */
package com.eldedex.game.login2

import android.content.Context

class ContextIntProvider : CodeResolver {
    override fun resolveCode(context: Context): Int {
        return ContextHelper.readCode(context)
    }
}

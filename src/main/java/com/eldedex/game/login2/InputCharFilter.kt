package com.eldedex.game.login2

import android.text.InputFilter

/** Input filter of the account fields: keeps printable ASCII only (no spaces, no Chinese). */
object InputCharFilter {
    fun create(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filter { it in '!'..'~' }
        if (kept.length == end - start) null else kept
    }
}

package com.eldedex.game.login2

import android.os.SystemClock
import android.view.View

/** Passes a click on unless it follows the last one within half a second. */
class ClickDebounceListener(private val listener: View.OnClickListener) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < 500) return
        lastClick = now
        listener.onClick(v)
    }
}

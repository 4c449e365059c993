package com.gamesdk.core

import com.eldedex.game.listener.BindFailedListener

/** The game's listener for failed email binds. */
object BindFailedRegistry {
    @JvmStatic
    var listener: BindFailedListener? = null
}

package com.eldedex.game.login2

/** The screen side a floating window keeps to. */
enum class SidePattern { LEFT, RIGHT }

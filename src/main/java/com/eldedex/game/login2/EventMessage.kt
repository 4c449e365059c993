package com.eldedex.game.login2

/** An event of the login screens, delivered by EventDispatcher to the @Subscribe methods. */
class EventMessage @JvmOverloads constructor(val type: String, val message: String = "")

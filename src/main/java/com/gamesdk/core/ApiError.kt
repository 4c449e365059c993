package com.gamesdk.core

/** An error answer of the account server (code -1: no answer). */
class ApiError(val code: Int, val message: String)

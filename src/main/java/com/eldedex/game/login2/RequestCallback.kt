package com.eldedex.game.login2

import com.gamesdk.core.ApiError

/** The answer of an account-server request. */
interface RequestCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: ApiError)
}

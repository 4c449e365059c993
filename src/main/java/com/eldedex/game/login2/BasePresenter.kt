package com.eldedex.game.login2

import java.lang.ref.WeakReference

/** A presenter that holds its view weakly, so an answer arriving after the view is gone is dropped. */
open class BasePresenter<V>(view: V) {
    private val viewRef = WeakReference(view)

    fun getView(): V? = viewRef.get()
}

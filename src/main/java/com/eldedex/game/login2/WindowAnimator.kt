/*
 * Declares how a floating window view gets its show and hide Animators, given its layout params,
 * window manager and side pattern.
 */
package com.eldedex.game.login2

import android.animation.Animator
import android.view.View
import android.view.WindowManager

interface WindowAnimator {
    fun createShowAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator
    fun createHideAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator
}

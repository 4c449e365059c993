package com.eldedex.game.login2

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.gamesdk.login.EventDispatcher

/**
 * Base of the SDK's screens: registers the screen's @Subscribe methods while it is shown and routes
 * the Back key to the screen first.
 */
open class BaseFragment2 : Fragment() {

    /** True keeps Back from leaving this screen. */
    open fun shouldBlockBack(): Boolean = false

    /** True when the screen handled Back itself. */
    open fun onBackPressed(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (shouldBlockBack() || onBackPressed()) return
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        EventDispatcher.getInstance().register(this)
    }

    override fun onStop() {
        EventDispatcher.getInstance().unregister(this)
        super.onStop()
    }
}

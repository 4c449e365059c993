/*
 * Shows a tips screen whose continue, register and register-tomato buttons forward clicks to a
 * TipsListener, and remembers across launches whether the screen should appear again. The click
 * lambdas read the listener field when a click happens, so setListener may run before or after the
 * view is built; clicks while it is null do nothing. hideIgnoreCheckBox is read once in bindViews
 * during onCreateView, so it must be set before the view is created. Each stop saves the checkbox
 * state, inverted, under guestTipsShow, and shouldShowTips reads that flag back.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.eldedex.game.R
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class GameTipsFragment : BaseFragment2() {
    interface TipsListener {
        fun onRegister()
        fun onContinue()
        fun onRegisterTomato()
    }

    @JvmField
    var hideIgnoreCheckBox: Boolean = false

    private var listener: TipsListener? = null
    private var title: String = ""

    private var continueButton: TextView? = null
    private var registerButton: TextView? = null
    private var registerTomatoButton: TextView? = null
    private var ignoreCheckBox: CheckBox? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.hw_fragment_gametips, container, false)
        bindViews(view)
        return view
    }

    override fun shouldBlockBack(): Boolean {
        return false
    }

    private fun bindViews(view: View) {
        continueButton = view.findViewById(R.id.tv_continue)
        registerButton = view.findViewById(R.id.tv_register)
        registerTomatoButton = view.findViewById(R.id.tv_register_tomato)

        ignoreCheckBox = view.findViewById(R.id.cb_ignore)

        if (hideIgnoreCheckBox) {
            ignoreCheckBox?.visibility = View.INVISIBLE
        }

        continueButton?.setOnClickListener {
            listener?.onContinue()
        }

        registerButton?.setOnClickListener {
            listener?.onRegister()
        }

        registerTomatoButton?.setOnClickListener {
            listener?.onRegisterTomato()
        }
    }

    fun setListener(listener: TipsListener) {
        this.listener = listener
    }

    override fun onPause() {
        super.onPause()
        // Hides the whole fragment view while paused; onResume makes it visible again.
        view?.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        view?.visibility = View.VISIBLE
    }

    override fun onStop() {
        super.onStop()
        // A checked box stores false (stop showing tips); an unchecked or null box stores true, so
        // every stop overwrites the previous choice.
        if (ignoreCheckBox?.isChecked == true) {
            setShowTips(requireContext(), false)
        } else {
            setShowTips(requireContext(), true)
        }
    }


    companion object {

        @JvmStatic
        fun newInstance(): GameTipsFragment {
            return GameTipsFragment()
        }

        @JvmStatic
        fun setShowTips(context: Context, show: Boolean) {
            // The "information" file and "guestTipsShow" key must match shouldShowTips for the
            // saved choice to be read back.
            val spf = context.getSharedPreferences("information", Context.MODE_PRIVATE)
            with(spf.edit()) {
                putBoolean("guestTipsShow", show)
                apply()
            }
        }

        @JvmStatic
        fun shouldShowTips(activity: Activity): Boolean {
            val spf = activity.getSharedPreferences("information", Context.MODE_PRIVATE)
            // A missing key yields true, so tips show until some stop has saved a checked box.
            return spf.getBoolean("guestTipsShow", true)
        }
    }
}

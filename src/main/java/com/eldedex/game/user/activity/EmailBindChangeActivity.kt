package com.eldedex.game.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.gamesdk.core.FirstFragment
import com.gamesdk.core.SecondFragment
import com.eldedex.game.R
import com.eldedex.game.base.BaseActivity

/**
 * Activity that hosts either FirstFragment or SecondFragment.
 */
class EmailBindChangeActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, EmailBindChangeActivity::class.java)
            // 508 is the request code the caller matches in onActivityResult.
            activity.startActivityForResult(intent, 508)
        }
    }

    /**
     * Lazy creation means each step keeps one fragment instance. Returning to step 2 reuses it
     * with new arguments.
     */
    private val firstFragmentLazy: Lazy<FirstFragment> =
        lazy { FirstFragment() }

    private val secondFragmentLazy: Lazy<SecondFragment> =
        lazy { SecondFragment() }

    private var currentFragment: Fragment? = null

    private fun createFirstFragment(): FirstFragment {
        return firstFragmentLazy.value
    }

    private fun createSecondFragment(): SecondFragment {
        return secondFragmentLazy.value
    }

    private fun showFragment(fragment: Fragment) {
        Log.d("QGEmailChangeBindAct", fragment.javaClass.simpleName)
        currentFragment = fragment
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.qg_main_content, fragment).setTransition(
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN
        )
        // Every later step goes on the back stack, so Back pops one step at a time; Back on the
        // first one, shown in onCreate, closes the activity.
        if (fragmentManager.findFragmentById(R.id.qg_main_content) != null) {
            transaction.addToBackStack(null)
        }
        try {
            // commitAllowingStateLoss avoids the exception thrown after state is saved, but the
            // change may be lost if the activity is restored.
            transaction.commitAllowingStateLoss()
        } catch (ex: Exception) {
            Log.e("QGEmailChangeBindAct", "commit fragment ex " + ex.message)
        }
    }

    /**
     * Navigates to the given step.
     *
     * @param step  1 = FirstFragment, 2 = SecondFragment
     * @param email optional email argument for step 2
     * @param code optional code argument for step 2
     */
    fun showStep(step: Int, email: String?, code: String?) {
        val fragment: Fragment
        // Step values other than 1 or 2 are ignored and the current step stays.
        if (step == 1) {
            fragment = createFirstFragment()
        } else if (step == 2) {
            fragment = createSecondFragment()
            // pass email and code on to step 2
            val bundle = Bundle()
            bundle.putString("email", email)
            bundle.putString("code", code)
            fragment.setArguments(bundle)
        } else {
            // unknown step
            return
        }
        fragment.let { showFragment(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // show the first step initially (lazy created); a recreated activity restores its steps
        if (savedInstanceState == null) {
            showFragment(createFirstFragment())
        }
    }
}

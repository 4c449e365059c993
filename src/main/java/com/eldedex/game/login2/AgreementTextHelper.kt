/*
 * Fills the agreement line from SessionManager's init data and tells callers whether the screen is
 * in landscape.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.eldedex.game.R

/** The agreement line of the login screens, with the links of the init data. */
object AgreementTextHelper {
    fun setClauseText(activity: Activity, textView: TextView?) {
        // Without agreement links the view keeps its current text.
        val agreement = SessionManager.initData.agreement ?: return
        // The string resource takes the user terms link first, then the privacy link.
        val clause = activity.getString(R.string.hw_agreement_clause, agreement.userUrl, agreement.privacyUrl)
        textView?.text = Html.fromHtml(clause, Html.FROM_HTML_MODE_LEGACY)
        // LinkMovementMethod makes the HTML links tappable.
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

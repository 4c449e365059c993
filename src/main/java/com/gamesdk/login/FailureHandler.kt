package com.gamesdk.login

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens the page the game named for failed account logins. */
object FailureHandler {
    fun handle(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

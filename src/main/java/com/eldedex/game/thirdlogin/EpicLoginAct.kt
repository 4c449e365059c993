package com.eldedex.game.thirdlogin

import android.app.Activity

class EpicLoginAct : Activity() {
    companion object {
        fun launch(activity: Activity) {
            TODO("third-party sign-in")
        }
    }
}

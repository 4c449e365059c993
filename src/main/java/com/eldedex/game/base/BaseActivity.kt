package com.eldedex.game.base

import androidx.fragment.app.FragmentActivity

/** Base of the SDK's plain activities. */
open class BaseActivity : FragmentActivity()

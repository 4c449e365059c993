package com.gamesdk.core

import androidx.fragment.app.Fragment

/** Change bound email, step 1: verify the current email. */
class FirstFragment : Fragment()

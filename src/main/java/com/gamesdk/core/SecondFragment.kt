package com.gamesdk.core

import androidx.fragment.app.Fragment

/** Change bound email, step 2: the new email and its code. */
class SecondFragment : Fragment()

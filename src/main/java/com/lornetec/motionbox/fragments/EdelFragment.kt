package com.lornetec.motionbox.fragments

import android.support.v4.app.Fragment

/**
 * Base for app screens: each one reports its type and can be asked to refresh.
 */
abstract class EdelFragment : Fragment() {

    abstract fun refresh()

    abstract val fragmentType: EdelFragmentType
}

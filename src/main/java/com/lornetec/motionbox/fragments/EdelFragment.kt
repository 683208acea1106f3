/*
 * Base for the app's fragments: subclasses supply refresh and a type tag; requireView throws
 * IllegalStateException without a view.
 */
package com.lornetec.motionbox.fragments

import android.support.v4.app.Fragment
import android.view.View

abstract class EdelFragment : Fragment() {

    abstract fun refresh()

    abstract fun getFragmentType(): EdelFragmentType

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}

/*
 * Keeps the app's own record of which screen fragment is shown, next to the support
 * FragmentManager it wraps. setCurrentFragmentType builds a fragment for a type and either makes
 * it a new root, replacing everything, or adds it on top; either way it is pushed onto a private
 * stack. onBackPressed pops that stack, and clearBackStack empties both stacks.
 * refreshAllFragments walks the stack, so every fragment it still holds gets a refresh call.
 */
package com.lornetec.motionbox.fragments

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.TimelapseBoxApplication
import java.util.Stack

class EdelFragmentManager(private val fragmentManager: FragmentManager) {
    /**
     * Root of the current navigation; only navigations that do not add to the back stack set it.
     */
    private var baseFragment: EdelFragment? = null
    private var currentFragment: EdelFragment? = null
    /**
     * Holds the root first, then each fragment added on top; a size of 1 means only the root is
     * left.
     */
    private val edelFragmentStack = Stack<EdelFragment>()

    fun setCurrentFragmentType(fragmentType: EdelFragmentType, addToBackStack: Boolean) {
        // Skipped when the activity is not visible, so no transaction is committed then. Also
        // skipped when the requested type is already current, so repeat calls do not stack
        // duplicates.
        if (!TimelapseBoxApplication.isActivityVisible() || (currentFragment != null && currentFragment?.getFragmentType() == fragmentType)) {
            return
        }
        // A new root first discards the whole history, both in this stack and in the
        // FragmentManager.
        if (!addToBackStack) {
            clearBackStack()
        }
        when (fragmentType) {
            EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN -> currentFragment = MainFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_SEARCH -> currentFragment = SearchingFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_START -> currentFragment = TimelapseStartFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_STOP_MOTION_SETUP -> currentFragment = StopMotionSetupFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS -> currentFragment = TimelapseStatusFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_STOP_MOTION -> currentFragment = StopMotionFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_PAN360 -> currentFragment = Pan360Fragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_FIRMWARE -> currentFragment = FirmwareFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_SETTINGS -> currentFragment = SettingsFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION -> currentFragment = DeviceConfigurationFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_PAN360_STATUS -> currentFragment = Pan360StatusFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_FLIGHT_MODE -> currentFragment = FlightModeFragment()
            EdelFragmentType.EDEL_FRAGMENT_TYPE_LOCATING -> currentFragment = LocatingFragment()
            else -> {
            }
        }
        if (!addToBackStack) {
            baseFragment = currentFragment
        }
        // Example: Main set as root, then Settings added, gives [Main, Settings]; a back press
        // returns to [Main].
        edelFragmentStack.add(currentFragment!!)
        val transaction = fragmentManager.beginTransaction()
        if (addToBackStack) {
            // An added fragment keeps the one below in the container and gets a back stack entry
            // named after its type, so popping that entry brings back the lower screen.
            transaction.add(R.id.fragment_container, currentFragment as Fragment).addToBackStack(fragmentType.toString())
        } else {
            transaction.replace(R.id.fragment_container, currentFragment as Fragment)
        }
        try {
            // Commit failures are printed instead of thrown, and the stacks updated above stay as
            // they are.
            transaction.commit()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    private fun setBackToMainFragment() {
        // Navigates to main as a new root only when neither the root nor the current screen is
        // main already.
        if (baseFragment?.getFragmentType() != EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN) {
            if (currentFragment?.getFragmentType() != EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN) {
                setCurrentFragmentType(EdelFragmentType.EDEL_FRAGMENT_TYPE_MAIN_SCREEN, false)
            }
        }
    }

    val isBackStackEmpty: Boolean
        get() = edelFragmentStack.size <= 1

    fun refreshAllFragments() {
        // Iterates a copy so a refresh() that navigates, and so mutates the stack, does not break
        // the loop.
        val backStack = edelFragmentStack.clone() as Stack<EdelFragment>
        // Each refresh is caught on its own, so one fragment that throws does not stop the rest.
        for (fragment in backStack) {
            try {
                fragment.refresh()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    fun getCurrentFragmentType(): EdelFragmentType? {
        return if (currentFragment != null) {
            currentFragment!!.getFragmentType()
        } else null
    }

    fun clearBackStack() {
        // Current falls back to the root, but the root is also removed from the stack here, so a
        // caller that pushes no new root leaves the stack empty.
        currentFragment = baseFragment
        edelFragmentStack.clear()
        // popBackStack with a null name and POP_BACK_STACK_INCLUSIVE removes every entry; when the
        // count is zero there is nothing to pop.
        if (fragmentManager.backStackEntryCount <= 0) {
            return
        }
        try {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun onBackPressed(): Boolean {
        // The stop motion and timelapse status screens return false and change no state.
        if (currentFragment?.getFragmentType() == EdelFragmentType.EDEL_FRAGMENT_TYPE_STOP_MOTION) {
            return false
        }
        if (currentFragment?.getFragmentType() == EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS) {
            return false
        }
        // With only the root left, nothing is popped and true is returned.
        if (this.isBackStackEmpty) {
            return true
        }
        // Only this class's stack is popped here; this method does not touch the FragmentManager's
        // own back stack.
        edelFragmentStack.pop()
        currentFragment = if (edelFragmentStack.isEmpty()) baseFragment else edelFragmentStack.peek()
        return true
    }
}

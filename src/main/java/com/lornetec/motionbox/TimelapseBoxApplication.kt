package com.lornetec.motionbox

import android.app.Application

/**
 * Keeps track of whether an activity of the application is visible.
 */
class TimelapseBoxApplication : Application() {
    companion object {
        /**
         * Process-wide flag; each activity must call activityResumed and activityPaused from its
         * own lifecycle.
         */
        private var activityVisible = false

        fun isActivityVisible(): Boolean {
            return activityVisible
        }

        fun activityResumed() {
            activityVisible = true
        }

        fun activityPaused() {
            activityVisible = false
        }
    }

}

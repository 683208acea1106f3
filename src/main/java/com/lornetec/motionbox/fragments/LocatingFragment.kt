/*
 * Shows how long the current timelapse still waits before it starts. The layout is inflated in
 * onCreateView and filled once in onViewCreated. Each later refresh call reads EdelStateManager's
 * timelapse status again and rewrites the same countdown text.
 */
package com.lornetec.motionbox.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R

import java.util.Locale

/**
 * Shown while a timelapse waits for its start. Each refresh writes the time left before it starts.
 */
class LocatingFragment : EdelFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_locating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()
    }

    override fun getFragmentType(): EdelFragmentType {
        return EdelFragmentType.EDEL_FRAGMENT_TYPE_LOCATING
    }

    override fun refresh() {
        // Without a status there is nothing to count down, so the text keeps whatever it showed
        // before.
        val mTimelapseStatus = EdelStateManager.timelapseStatus ?: return
        // startTimeEpoch is in epoch seconds, like TimelapseStatusFragment's currentTimeSeconds.
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        // Time left is start plus postponement minus now, clamped at zero so a passed start reads
        // 00:00:00. Example: start 1000, postpone 60, now 1000 gives 60 s, shown as 00:01:00.
        val secondsLeft = Math.max(0L,
            mTimelapseStatus.startTimeEpoch + mTimelapseStatus.postponeTimeSec - currentTimeSeconds)
        // Hours are not wrapped at 24, so 90000 s reads 25:00:00. Locale.ENGLISH keeps the digits
        // Latin whatever the device locale.
        requireView().findViewById<TextView>(R.id.locating_countdown_text)?.text = String.format(Locale.ENGLISH,
            "Starts in %02d:%02d:%02d", secondsLeft / 3600, secondsLeft / 60 % 60, secondsLeft % 60)
    }
}

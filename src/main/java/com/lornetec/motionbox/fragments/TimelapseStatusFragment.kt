/*
 * Shows the progress of a running timelapse and lets the user abort it. refresh() reads
 * EdelStateManager.timelapseStatus and fills in the frame counts, the percentage, the resulting
 * video length, a weighted progress bar and the elapsed and remaining days, hours and minutes.
 * onViewCreated loads the frame rate from the "SETTINGS" preferences and wires two buttons. The
 * abort button needs two taps within three seconds, and abortHandler resets the first tap, with
 * onDestroyView cancelling any pending reset. The second button opens a dialog whose image opens a
 * Remote Config link in the Instagram app, or an alternate link elsewhere.
 */
package com.lornetec.motionbox.fragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lornetec.motionbox.EdelFragmentCommand
import com.lornetec.motionbox.EdelStateManager
import com.lornetec.motionbox.R
import com.lornetec.motionbox.listeners.OnFragmentInteractionListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.Locale

/**
 * Fragment showing the progress of a running timelapse.
 */
class TimelapseStatusFragment : EdelFragment() {
    /**
     * Host activity, set in onAttach and cleared in onDetach; the STOP command is only sent while
     * it is non-null.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Frames per second used to turn the frame count into video seconds; it stays 25 until
     * onViewCreated reads the preference.
     */
    var fps = 25
    /**
     * True from the first abort tap until the three-second reset runs.
     */
    private var abortClicked = false
    /**
     * Holds the delayed reset of abortClicked; removeCallbacksAndMessages(null) drops every
     * pending post on it.
     */
    private val abortHandler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_timelapse_status, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity

        if (activity != null) {
            val sp = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
            // Read each time the view is created, falling back to 25 when no "FPS" key is stored;
            // with no activity, fps keeps its previous value.
            fps = sp.getInt("FPS", 25)
        }

        val v = this.view!!.findViewById<TextView>(R.id.timelapse_fps_value)
        v?.text = String.format(Locale.ENGLISH, "%d", fps)

        val b = this.view!!.findViewById<Button>(R.id.timelapse_abort)
        b?.setOnClickListener(object : View.OnClickListener {
            /*
             * abort procedure
             * if not aborted before  -> confirm are you sure
             * if already pressed confirm and not to much time passed -> abort
             * if to much time passed -> make normal(1.) button
             * all after 3 seconds button goes to normal (1. state)
             */
            override fun onClick(view: View) {
                // Second tap: the pending reset is cancelled so it cannot turn the button back to
                // ABORT while the stop goes through.
                if (abortClicked) { // 2. push

                    abortHandler.removeCallbacksAndMessages(null)

                    if (mListener != null) {
                        mListener!!.onFragmentInteraction(EdelFragmentCommand.STOP)
                    }
                } else { // 1. push
                    // First tap arms the confirmation, and the posted runnable disarms it after
                    // 3000 ms and redraws the button.
                    abortClicked = true

                    abortHandler.postDelayed(object : Runnable {
                        override fun run() {
                            abortClicked = false
                            updateAbortButton()
                        }
                    }, (3 * 1000).toLong())
                }
                // Runs after both branches, so the button shows SURE? as soon as abortClicked is
                // set.
                updateAbortButton()
            }
        })

        val behindTheScenesButton = this.view!!.findViewById<ImageButton>(R.id.timelapse_bts_button);
        behindTheScenesButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val builder = AlertDialog.Builder(context)
                val inflater = layoutInflater;
                val dialogView = inflater.inflate(R.layout.timelapse_bts_dialog, null)
                builder.setView(dialogView)

                val closeDialogButton = dialogView.findViewById<ImageButton>(R.id.timelapse_bts_close_button)
                val imageView = dialogView.findViewById<ImageView>(R.id.timelapse_bts_image)

                val dialog = builder.create()

                closeDialogButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })

                /* Open instagram link if it is installed on the phone otherwise use external browser */
                imageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Both links come from Firebase Remote Config, so they can change without
                        // an app update.
                        val config = FirebaseRemoteConfig.getInstance();
                        val link = config.getString("timelapse_bts_link_android");
                        val alternateLink = config.getString("timelapse_bts_alternate_link");

                        try {
                            val intent = Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            // Restricting the intent to the Instagram package makes startActivity
                            // throw ActivityNotFoundException when that app is missing.
                            intent.setPackage("com.instagram.android");
                            startActivity(intent);
                        } catch (ex: ActivityNotFoundException) {
                            // Fallback: an unrestricted VIEW intent opens the alternate link in
                            // whatever app handles it, usually a browser.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(alternateLink)))
                        }

                        // The dialog closes after either path.
                        dialog.dismiss()
                    }
                })

                dialog.show()
            }

        })
    }

    private fun setCurrentFrame(current: Long, max: Long, startTime: Long, howLongAreWeHereForSec: Long, preDelaySec: Long) {
        // Fraction of planned frames taken, for example 150 of 600 gives 0.25, shown below as
        // "25%"; with max 0 the double division gives NaN or Infinity instead of throwing.
        val progress: Double = (current.toDouble() / max)

        var v: TextView?

        v = view!!.findViewById<TextView>(R.id.timelapse_frame_current)
        v?.text = String.format(Locale.ENGLISH, "%d", current)

        v = view!!.findViewById<TextView>(R.id.timelapse_progress_text)
        v?.text = String.format(Locale.ENGLISH, "%.0f%%", progress * 100)

        v = view!!.findViewById<TextView>(R.id.timelapse_frame_total)
        v?.text = String.format(Locale.ENGLISH, " / %d", max)

        v = view!!.findViewById<TextView>(R.id.timelapse_duration_value)
        // Length of the finished video, for example 150 frames at 25 fps gives "6.0 sec".
        v?.text = String.format(Locale.ENGLISH, "%.1f sec", current.toFloat() / fps)

        // With a width of 0, the bar's width comes from its weight within the parent LinearLayout,
        // so it grows as progress goes from 0 to 1.
        val param = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        param.weight = progress.toFloat()
        val bar = view!!.findViewById<ImageView>(R.id.timelapse_progress)
        if (bar != null) {
            bar.setLayoutParams(param)
        }
    }

    /**
     * Splits a minute count into fields, for example 1565 gives "05 min", "02 hours" (26 % 24) and
     * "01 days" (26 / 24).
     */
    private fun setElapsedMinutes(minutes: Long) {
        var v: TextView?

        v = view!!.findViewById<TextView>(R.id.time_elapsed_minutes)
        v?.text = String.format(Locale.ENGLISH, "%02d min", (minutes % 60))

        v = view!!.findViewById<TextView>(R.id.time_elapsed_hours)
        v?.text = String.format(Locale.ENGLISH, "%02d hours", ((minutes / 60) % 24))

        v = view!!.findViewById<TextView>(R.id.time_elapsed_days)
        v?.text = String.format(Locale.ENGLISH, "%02d days", (minutes / 60 / 24))
    }

    /**
     * Uses the same split as setElapsedMinutes; because Kotlin's % keeps the sign, a negative
     * count (a run past its planned end) gives negative fields.
     */
    private fun setRemainingMinutes(minutes: Long) {
        var v: TextView?
        v = view!!.findViewById<TextView>(R.id.time_remaining_minutes)
        v?.text = String.format(Locale.ENGLISH, "%02d min", (minutes % 60))

        v = view!!.findViewById<TextView>(R.id.time_remaining_hours)
        v?.text = String.format(Locale.ENGLISH, "%02d hours", ((minutes / 60) % 24))

        v = view!!.findViewById<TextView>(R.id.time_remaining_days)
        v?.text = String.format(Locale.ENGLISH, "%02d days", (minutes / 60 / 24))
    }

    // The pending abort reset would otherwise fire on a screen that is gone.
    override fun onDestroyView() {
        abortHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /* switch the abort button between its confirm ("SURE?") and normal ("ABORT") look */
    fun updateAbortButton() {
        // Context is null once the fragment is detached, so the button is left untouched then.
        val ctx = context
        if (null != ctx) {
            val b = view!!.findViewById<Button>(R.id.timelapse_abort)
            if (abortClicked) {
                b?.text = "SURE?"
                b?.setTextColor(ContextCompat.getColor(ctx, R.color.sure_text_color))
                b?.setBackgroundColor(ContextCompat.getColor(ctx, R.color.sure_background_color))
            } else {
                b?.setBackgroundResource(R.drawable.button_background_gradient)
                b?.text = "ABORT"
                b?.setTextColor(ContextCompat.getColor(ctx, R.color.gray))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails right away at attach time.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun getFragmentType() = EdelFragmentType.EDEL_FRAGMENT_TYPE_TIMELAPSE_STATUS

    /* update UI with latest timelapse status data */
    override fun refresh() {
        // Nothing is updated until the state manager holds a status.
        val mTimelapseStatus = EdelStateManager.timelapseStatus;
        if (mTimelapseStatus != null) {
            // Epoch seconds, matching startTimeEpoch; integer division truncates, so 90059 s
            // elapsed gives 1500 minutes.
            val currentTimeSeconds = System.currentTimeMillis() / 1000
            val elapsedTimeMinutes =
                (currentTimeSeconds - mTimelapseStatus.startTimeEpoch) / 60

            setCurrentFrame(
                mTimelapseStatus.shotCounterUntil,
                mTimelapseStatus.shotCounterTotalPlanned,
                mTimelapseStatus.startTimeEpoch,
                mTimelapseStatus.howLongAreWeHereForSec,
                mTimelapseStatus.postponeTimeSec
            )

            setElapsedMinutes(elapsedTimeMinutes);

            // Planned total is run time plus the postponed start, rounded to whole minutes, for
            // example 3600 + 90 s = 61.5 min, which rounds to 62; remaining is that total minus
            // the elapsed minutes.
            val totalTimeMinutes =
                Math.round((mTimelapseStatus.howLongAreWeHereForSec + mTimelapseStatus.postponeTimeSec) / 60.0)
            setRemainingMinutes(totalTimeMinutes - elapsedTimeMinutes)
        }
    }
}

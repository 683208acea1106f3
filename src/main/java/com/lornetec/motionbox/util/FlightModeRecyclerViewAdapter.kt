/*
 * Adapter that shows one row per FlightModeStatus, setting the row's status text, colour and icon
 * from that status. setData swaps in a new list and redraws every row. Each holder owns its own
 * spinning animation, which is started only for SWITCHING_OFF and cleared for ON_FLIGHT_MODE and
 * WAITING, so a recycled row stops spinning when it is rebound to one of those statuses.
 */
package com.lornetec.motionbox.util

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.FlightModeStatus

/**
 * Bind view holder with data
 */
class FlightModeRecyclerViewAdapter(
        var mData: List<FlightModeStatus>?) : RecyclerView.Adapter<FlightModeRecyclerViewAdapter.FlightModeViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightModeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.flight_mode_item, parent, false)

        return FlightModeViewHolder(view)
    }

    override fun getItemCount() = mData?.size ?: 0

    override fun onBindViewHolder(holder: FlightModeViewHolder, position: Int) {
        holder.bind(position, mData)
    }

    fun setData(data: List<FlightModeStatus>?) {
        mData = data
        // Redraws all rows, because swapping the whole list gives no finer-grained change
        // information.
        notifyDataSetChanged()
    }

    class FlightModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * One full turn about the icon's centre (0.5 of its own width and height) every 1000 ms,
         * at constant speed, repeating until cleared.
         */
        private val rotateAnimation: RotateAnimation = RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                .apply {
                    duration = 1000L
                    interpolator = LinearInterpolator()
                    repeatCount = Animation.INFINITE
                }

        fun bind(position: Int, data: List<FlightModeStatus>?) {
            data?.let {
                val status = it[position]
                // Any other status leaves the text, colour, icon and animation as a previous bind
                // set them, which matters when holders are recycled.
                when (status) {
                    FlightModeStatus.ON_FLIGHT_MODE -> {
                        itemView.findViewById<TextView>(R.id.flight_mode_item_status_text).text = status.info
                        itemView.findViewById<TextView>(R.id.flight_mode_item_status_text).setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
                        itemView.findViewById<ImageView>(R.id.flight_mode_item_image).setImageResource(R.drawable.done_icon)
                        itemView.findViewById<ImageView>(R.id.flight_mode_item_image).clearAnimation()
                    }
                    FlightModeStatus.SWITCHING_OFF,
                    FlightModeStatus.WAITING -> {
                        itemView.findViewById<TextView>(R.id.flight_mode_item_status_text).text = status.info
                        itemView.findViewById<TextView>(R.id.flight_mode_item_status_text).setTextColor(ContextCompat.getColor(itemView.context, R.color.gray))
                        itemView.findViewById<ImageView>(R.id.flight_mode_item_image).setImageResource(R.drawable.waiting)
                        // SWITCHING_OFF spins the waiting icon, while WAITING shows it still.
                        if (status == FlightModeStatus.SWITCHING_OFF) {
                            itemView.findViewById<ImageView>(R.id.flight_mode_item_image).startAnimation(rotateAnimation)
                        } else {
                            itemView.findViewById<ImageView>(R.id.flight_mode_item_image).clearAnimation()
                        }
                    }
                    else -> {/*do nothing*/
                    }
                }
            }
        }
    }
}

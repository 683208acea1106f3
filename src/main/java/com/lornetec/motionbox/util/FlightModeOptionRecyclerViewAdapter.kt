/*
 * Adapter that lists option labels, one row per pair, with each row showing only the pair's
 * string. A null data list yields zero rows. Rows get no click handling from this adapter.
 */
package com.lornetec.motionbox.util

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lornetec.motionbox.R

/**
 * Bind view holder with data
 */
class FlightModeOptionRecyclerViewAdapter(
        var mData: List<Pair<String, Int>>?) : RecyclerView.Adapter<FlightModeOptionRecyclerViewAdapter.FlightModeOptionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightModeOptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.flight_mode_timeout_option_item, parent, false)

        return FlightModeOptionViewHolder(view)
    }

    /**
     * Null data counts as an empty list, so no rows are bound.
     */
    override fun getItemCount() = mData?.size ?: 0

    override fun onBindViewHolder(holder: FlightModeOptionViewHolder, position: Int) {
        holder.bind(position, mData)
    }


    class FlightModeOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, data: List<Pair<String, Int>>?) {
            data?.let {
                val (stringValue, timeoutValue) = it[position]
                itemView.findViewById<TextView>(R.id.flight_mode_option_text).text = stringValue
            }
        }
    }
}

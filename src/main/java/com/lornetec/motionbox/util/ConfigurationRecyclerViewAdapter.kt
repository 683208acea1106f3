/*
 * Adapter that shows a list of image-resource pairs and reports row taps by position; each row
 * sets a device image and a text image from one pair. A null data list shows no rows. The holder
 * reads whatever list is passed at bind time, so reassigning mData reaches visible rows only once
 * they are rebound.
 */
package com.lornetec.motionbox.util

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lornetec.motionbox.R

/**
 * Bind view holder with data
 */
class ConfigurationRecyclerViewAdapter(
        var mData: List<Pair<Int, Int>>?) : RecyclerView.Adapter<ConfigurationRecyclerViewAdapter.ConfigurationViewHolder>() {

    var itemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigurationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.device_mode_item, parent, false)

        return ConfigurationViewHolder(view)
    }

    override fun getItemCount() = mData?.size ?: 0

    override fun onBindViewHolder(holder: ConfigurationViewHolder, position: Int) {
        holder.bind(position, mData)
        // The lambda captures the position at bind time but looks up itemClickListener only when
        // tapped, so the listener may be set or replaced after binding.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(position)
        }
    }

    interface ItemClickListener {

        fun onItemClick(position: Int)
    }

    class ConfigurationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, data: List<Pair<Int, Int>>?) {
            data?.let {
                val (imageResource, textImageResource) = it[position]
                itemView.findViewById<ImageView>(R.id.configuration_device_image).setImageResource(imageResource)
                itemView.findViewById<ImageView>(R.id.configuration_text_image).setImageResource(textImageResource)
            }
        }
    }
}

/*
 * Shows the device modes as a horizontal, snapping list of nine image pairs and sends the chosen
 * mode to EdelBluetoothManager. Tapping a page or pressing the start button turns a list index
 * into a PanBoxMode. Both use the same index order as getImageList, so the list and the two
 * mapping tables must change together. The arrow buttons step one page left or right from the
 * first visible item, and a separate button puts all devices on flight mode.
 */
package com.lornetec.motionbox.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.lib.PanBoxMode
import com.lornetec.motionbox.util.ConfigurationRecyclerViewAdapter
import com.lornetec.motionbox.util.PageControlIndicatorDecoration

/**
 * Keeps no fields of its own; every user action is passed straight to EdelBluetoothManager rather
 * than stored in the fragment.
 */
class DeviceConfigurationFragment : EdelFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container only supplies layout parameters here.
        return inflater.inflate(R.layout.fragment_device_configuration, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built once and captured by the right-arrow listener, whose upper bound check depends on
        // its size of nine.
        val imageList = getImageList()
        val adapter = ConfigurationRecyclerViewAdapter(imageList)
        adapter.itemClickListener = object :
            ConfigurationRecyclerViewAdapter.ItemClickListener {
            // position is the tapped adapter index; index 3, for example, sends the SliderONEPro
            // pan-slide mode.
            override fun onItemClick(position: Int) {
                val wantedMode: PanBoxMode

                // Page position maps to the device mode shown on that page
                if (position == 0){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_Pan
                } else if (position == 1){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt
                } else if (position == 2){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_Tilt
                } else if (position == 3){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide
                } else if (position == 4){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide
                } else if (position == 5){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide
                } else if (position == 6){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide
                } else if (position == 7){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_Turntable
                } else if (position == 8){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_Skater
                } else {
                    // Indices above 8 have no page in getImageList, so they fall back to
                    // ConfigurationNone.
                    wantedMode = PanBoxMode.PanBoxMode_ConfigurationNone
                }

                EdelBluetoothManager.setWantedMode(wantedMode)
            }
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.device_mode_recycler_view)!!
        recyclerView.adapter = adapter

        // A non-reversed horizontal layout puts index 0 at the left, which matches the left arrow
        // stepping toward lower indices.
        recyclerView.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false)

        // Settles each fling on a single item, which is why the button handlers can treat the
        // first visible position as the current page.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(recyclerView)

        recyclerView.addItemDecoration(PageControlIndicatorDecoration())

        var rightArrowButton = view.findViewById<ImageButton>(R.id.configuration_arrow_right)!!

        rightArrowButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var recyclerView = this@DeviceConfigurationFragment.view?.findViewById<RecyclerView>(R.id.device_mode_recycler_view)

                var layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                // Returns RecyclerView.NO_POSITION, which is -1, when no item is laid out.
                var firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition()

                // With nine images the last page is index 8, so at 8 nothing happens; from -1 it
                // scrolls to index 0.
                if (firstVisibleItemPos < imageList.size -1){
                    this@DeviceConfigurationFragment.view?.findViewById<RecyclerView>(R.id.device_mode_recycler_view)?.smoothScrollToPosition(firstVisibleItemPos + 1)
                }
            }
        })

        var leftArrowButton = view.findViewById<ImageButton>(R.id.configuration_arrow_left)!!

        leftArrowButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var recyclerView = this@DeviceConfigurationFragment.view?.findViewById<RecyclerView>(R.id.device_mode_recycler_view)

                var layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                var firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition()

                // Stops at index 0; a NO_POSITION result of -1 also fails this test, so nothing
                // scrolls.
                if (firstVisibleItemPos > 0){
                    this@DeviceConfigurationFragment.view?.findViewById<RecyclerView>(R.id.device_mode_recycler_view)?.smoothScrollToPosition(firstVisibleItemPos - 1)
                }
            }
        })

        var startModeButton = view.findViewById<Button>(R.id.configuration_start_mode)!!

        startModeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var recyclerView = this@DeviceConfigurationFragment.view?.findViewById<RecyclerView>(R.id.device_mode_recycler_view)

                var layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                var firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition()

                // Same index-to-mode table as the item click listener; during a scroll, the
                // leftmost partly visible page is the one whose mode is sent.
                val wantedMode: PanBoxMode

                if (firstVisibleItemPos == 0){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_Pan
                } else if (firstVisibleItemPos == 1){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_MotionBox_Pan_Tilt
                } else if (firstVisibleItemPos == 2){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_Tilt
                } else if (firstVisibleItemPos == 3){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Pan_Slide
                } else if (firstVisibleItemPos == 4){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_SliderONEPro_Tilt_Slide
                } else if (firstVisibleItemPos == 5){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_SlideModule_Pan_Slide
                } else if (firstVisibleItemPos == 6){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_SlideModule_Tilt_Slide
                } else if (firstVisibleItemPos == 7){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_Turntable
                } else if (firstVisibleItemPos == 8){
                    wantedMode = PanBoxMode.PanBoxMode_MotionBox_Skater
                } else {
                    // Also reached for -1 when nothing is laid out, which sends ConfigurationNone.
                    wantedMode = PanBoxMode.PanBoxMode_ConfigurationNone
                }

                EdelBluetoothManager.setWantedMode(wantedMode)
            }
        })

        var flightModeButton = view.findViewById<Button>(R.id.flight_mode_button)!!

        flightModeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Acts on all devices at once, whatever page is currently shown.
                EdelBluetoothManager.putAllDevicesOnFlightMode()
            }
        })
    }

    /**
     * Each pair holds two drawable ids for one mode page. Its index is the position both mode
     * tables read, so reordering entries changes which mode each page sends.
     */
    private fun getImageList():List<Pair<Int, Int>>{
        val imageList = ArrayList<Pair<Int, Int>>(9)
        imageList.add(Pair(R.drawable.image_01, R.drawable.list_01))
        imageList.add(Pair(R.drawable.image_02, R.drawable.list_02))
        imageList.add(Pair(R.drawable.image_03, R.drawable.list_03))
        imageList.add(Pair(R.drawable.image_04, R.drawable.list_04))
        imageList.add(Pair(R.drawable.image_05, R.drawable.list_05))
        imageList.add(Pair(R.drawable.image_06, R.drawable.list_06))
        imageList.add(Pair(R.drawable.image_07, R.drawable.list_07))
        imageList.add(Pair(R.drawable.image_08, R.drawable.list_08))
        imageList.add(Pair(R.drawable.image_09, R.drawable.list_09))

        return imageList
    }

    /**
     * Nothing to reload, because the pages come from the fixed list built in onViewCreated.
     */
    override fun refresh() {

    }

    override fun getFragmentType() = EdelFragmentType.EDEL_FRAGMENT_TYPE_DEVICE_CONFIGURATION
}

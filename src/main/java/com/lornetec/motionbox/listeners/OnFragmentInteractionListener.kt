/*
 * Callback through which a fragment passes an EdelFragmentCommand to its listener.
 */
package com.lornetec.motionbox.listeners

import com.lornetec.motionbox.EdelFragmentCommand

interface OnFragmentInteractionListener {

    fun onFragmentInteraction(command: EdelFragmentCommand)

}

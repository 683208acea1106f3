/*
 * Names three connection states: connected, disconnected and destroyed.
 */
package com.lornetec.motionbox.bluetooth

enum class EdelConnectionState {
    CONNECTED,
    DISCONNECTED,
    DESTROYED
}

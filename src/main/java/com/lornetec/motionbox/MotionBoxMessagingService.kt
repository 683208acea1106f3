package com.lornetec.motionbox

import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives cloud messages. While an activity is visible, a message with a title and a text is
 * broadcast to it (MainActivity shows it in a dialog). Otherwise the system shows the
 * notification, and its launch intent carries the same extras.
 */
class MotionBoxMessagingService : FirebaseMessagingService() {
    companion object {
        const val CLOUD_NOTIFICATION_RECIEVED = "com.lornetec.motionbox.CLOUD_NOTIFICATION_RECIEVED"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val title = message.notification?.title ?: message.data["title"]
        val text = message.notification?.body ?: message.data["message"]

        // MainActivity needs both extras, as for a launch intent.
        if (TimelapseBoxApplication.isActivityVisible() && title != null && text != null) {
            val intent = Intent(CLOUD_NOTIFICATION_RECIEVED)
            intent.putExtra("title", title)
            intent.putExtra("message", text)
            sendBroadcast(intent)
        }
    }
}

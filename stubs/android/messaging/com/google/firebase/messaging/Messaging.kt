// Stands in for Firebase Cloud Messaging (firebase-messaging), which is not served here and needs
// Google Play services at run time. The registration token is made on this device (a random UUID)
// and kept for the life of the app; no message is ever received.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Tasks.forResult(deviceToken)

    companion object {
        private val deviceToken = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}
}

class RemoteMessage

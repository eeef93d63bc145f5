/*
 * Firebase messaging service that only passes new tokens to the base class and does nothing with
 * incoming messages.
 */
package com.solletor.paaskidukaan2.pushNotification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class notifications:FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
    }
}

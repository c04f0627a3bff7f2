/*
 * Stand-in for the Firebase Cloud Messaging service (com.google.firebase:firebase-messaging, not
 * served here). No push server reaches this machine: subclasses get messages and tokens only
 * when something calls onMessageReceived or onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

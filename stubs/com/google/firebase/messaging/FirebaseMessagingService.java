/*
 * Stand-in for the Firebase class of this name, not the real library: there is no push server;
 * whoever delivers a message (e.g. a test host) calls onMessageReceived on the service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** The hook a subclass overrides to handle a message; the base class does nothing with it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

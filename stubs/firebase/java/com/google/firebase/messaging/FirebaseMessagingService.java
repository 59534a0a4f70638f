package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for {@code com.google.firebase.messaging.FirebaseMessagingService} of the Firebase
 * Messaging library, which is not available to this build. It keeps only what the app uses and the
 * way a message reaches it: a data message arrives as an intent with action
 * {@link #ACTION_MESSAGING_EVENT} whose string extras are the message's data; onStartCommand hands
 * it to {@link #onMessageReceived} and then stops the service. The library does the same on a
 * worker thread; here it runs on the thread that delivers the intent.
 */
public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called for each data message delivered to this service. */
    public abstract void onMessageReceived(RemoteMessage message);

    /**
     * Unlike the Firebase library, where onStartCommand is final, subclasses can override it here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    /** Messages are only delivered through onStartCommand, so binding is refused. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

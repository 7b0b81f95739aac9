// Stand-in for Firebase Cloud Messaging's service: turns a delivered
// "com.google.firebase.MESSAGING_EVENT" intent into a RemoteMessage and hands it to
// onMessageReceived. No Firebase SDK is served here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class for a service that receives push messages. Subclasses override
 * {@link #onMessageReceived(RemoteMessage)}.
 */
public abstract class FirebaseMessagingService extends Service {

    /** Intent action under which a push message is delivered to the service. */
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /**
     * Called once for each delivered message. Does nothing by default.
     *
     * @param remoteMessage the message built from the delivered intent
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Hands a messaging-event intent to {@link #onMessageReceived(RemoteMessage)}, then stops
     * the service for this start id.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                // Called on the main thread here; the real service uses a background thread.
                onMessageReceived(new RemoteMessage(intent));
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Binding is not supported; always returns {@code null}. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

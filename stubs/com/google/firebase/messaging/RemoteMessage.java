// Stand-in for Firebase Cloud Messaging's message object: reads the sender, the data payload
// and an optional notification body from the string extras of the delivered intent.
// No Firebase SDK is served here.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A push message, read from the extras of the intent that delivered it. */
public class RemoteMessage {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_BODY = "body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Builds a message from an intent's extras: the string extra {@code "from"} is the sender,
     * every other string extra goes into the data map, and a string extra {@code "body"} also
     * makes a notification.
     *
     * @param intent the delivered intent
     */
    @SuppressWarnings("deprecation") // Bundle.get(String) is the only untyped read of an extra
    public RemoteMessage(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Map<String, String> map = new LinkedHashMap<>();
        String sender = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (EXTRA_FROM.equals(key)) {
                    sender = (String) value;
                } else {
                    // Here every string extra but "from" is data; the real class keeps reserved
                    // keys out of data and reads notifications from them.
                    map.put(key, (String) value);
                }
                if (EXTRA_BODY.equals(key)) {
                    body = (String) value;
                }
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(map);
        this.notification = body == null ? null : new Notification(body);
    }

    /** Returns the sender (string extra {@code "from"}), or {@code null} if absent. */
    public String getFrom() {
        return from;
    }

    /** Returns every string extra except {@code "from"}, as a read-only map; never null. */
    public Map<String, String> getData() {
        return data;
    }

    /** Returns the notification part, or {@code null} when there is no string extra {@code "body"}. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        /** Returns the notification text. */
        public String getBody() {
            return body;
        }
    }
}

/*
 * Stand-in for Firebase's RemoteMessage (firebase-messaging is not served here): the notification
 * part of a push message, read from the extras that carry it ("gcm.notification.title" and
 * "gcm.notification.body").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public Notification getNotification() {
        if (!extras.containsKey("gcm.notification.title") && !extras.containsKey("gcm.notification.body")) {
            return null;
        }
        return new Notification(extras.getString("gcm.notification.title"), extras.getString("gcm.notification.body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}

// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): one push message, an
// optional notification (title, body) and a data map. Made with
//   new RemoteMessage.Builder().setNotification("Title", "Body").addData("origin", "helpshift").build()
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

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

    private final Notification notification;
    private final Map<String, String> data;

    private RemoteMessage(Notification notification, Map<String, String> data) {
        this.notification = notification;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Unlike the Firebase class, whose Builder takes the recipient in its constructor and has no
     * notification setter, this stub's Builder takes no argument and can set a notification.
     */
    public static class Builder {
        private Notification notification;
        private final Map<String, String> data = new HashMap<>();

        public Builder setNotification(String title, String body) {
            notification = new Notification(title, body);
            return this;
        }

        public Builder setData(Map<String, String> values) {
            data.clear();
            data.putAll(values);
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(notification, data);
        }
    }
}

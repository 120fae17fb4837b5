package com.ixrolix.waiter.model;

/**
 * One notification, read by Gson: field names are the JSON keys.
 */
public class NotificationPojo {
    private String notificationId = "";
    private String text = "";
    private boolean read;

    public String getNotificationId() {
        return notificationId;
    }

    public String getText() {
        return text;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}

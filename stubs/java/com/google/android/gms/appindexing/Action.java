/*
 * Stand-in for Google's App Indexing Action (play-services-appindexing is not served here): the
 * app only builds actions and indexes none, so an Action carries nothing.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}

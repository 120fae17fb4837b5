/*
 * Tests the notifications list with its unread badge and mark-as-read, and the parsing of a reply
 * that has no list. It also tests a Firebase push message becoming a system notification that
 * opens the tables, a token refresh being stored in preferences, and the sound service being
 * started again after it is destroyed. The screen tests go through open, which sets the device id,
 * logs in, follows the home screen's button and waits for three rows. The service tests build each
 * service directly with Robolectric and read what it left on the shadowed application and
 * notification manager.
 */
package com.ixrolix.waiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.service.MyAndroidFirebaseInstanceIdService;
import com.ixrolix.waiter.service.MyAndroidFirebaseMsgService;
import com.ixrolix.waiter.service.SoundService;
import com.ixrolix.waiter.util.RestartService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs K1-K3: notifications, push messages and the sound service. */
public class NotificationsTest extends WaiterTestBase {

    /** The notifications screen, opened from the home screen's button on a device of its own. */
    private static AlertActivity open(String deviceId) {
        // The secure ANDROID_ID is written before login, so code that reads it during login and on
        // the screen gets this test's value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        login("captain", "captain123").findViewById(R.id.notifications).performClick();
        AlertActivity alert = next(AlertActivity.class);
        RecyclerView list = alert.findViewById(R.id.notificationsRv);
        // The list fills after a reply comes back, so the wait needs both an adapter and exactly
        // three children. The tests then index rows 0 to 2 directly.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return alert;
    }

    /**
     * The cast fails with a ClassCastException if the view passed in is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void notificationsShowWithTheUnreadCount() {
        AlertActivity alert = open("device-k1");
        RecyclerView list = alert.findViewById(R.id.notificationsRv);

        assertEquals("Notifications", text(alert.findViewById(R.id.toolbar_title)));
        assertEquals("Table T4 asked for the bill", text(list.getChildAt(0).findViewById(R.id.notificationName)));
        // The badge starts at 3, one for each of the three listed rows.
        assertEquals("3", text(alert.findViewById(R.id.count)));
    }

    @Test
    public void aReplyWithoutANotificationsListListsNone() throws Exception {
        // parseNotifications is static, so it is tested without a screen; a reply holding only a
        // status yields an empty list rather than an error.
        assertTrue(AlertActivity.parseNotifications(new JSONObject().put("status", "1")).isEmpty());
    }

    @Test
    public void markingOneReadCountsTheBadgeDown() {
        AlertActivity alert = open("device-k2");
        RecyclerView list = alert.findViewById(R.id.notificationsRv);

        // Clicking the second row marks that one notification as read.
        list.getChildAt(1).performClick();

        // The badge drops from 3 to 2 only once the click has been handled, hence the wait.
        waitFor(() -> text(alert.findViewById(R.id.count)).equals("2"));
        waitFor(() -> !list.getChildAt(1).isEnabled());
        // Only the clicked row is disabled; the first row stays enabled, so the read mark hit one
        // notification alone.
        assertTrue(list.getChildAt(0).isEnabled());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheTables() throws Exception {
        // An Intent with the Firebase messaging action and gcm.notification extras is how a push
        // reaches the messaging service, with the title and body as the notification text.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "New order")
                .putExtra("gcm.notification.body", "DEL-0042 placed");
        // startCommand hands the push Intent to the freshly created service, as a delivery would.
        Robolectric.buildService(MyAndroidFirebaseMsgService.class, push).create().startCommand(0, 1);

        Application app = RuntimeEnvironment.getApplication();
        // The shadowed notification manager is asked for the notification posted with id 0.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("New order", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("DEL-0042 placed", posted.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content PendingIntent under Robolectric records the activity it starts on
        // the application shadow.
        posted.contentIntent.send();
        assertEquals(TablesHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshStoresTheToken() {
        Robolectric.buildService(MyAndroidFirebaseInstanceIdService.class).create().startCommand(0, 1);

        // The expected value is whatever token FirebaseInstanceId gives in the test, so the check
        // is that the service stored that same token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Preference.getFcmToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void soundServiceStartsWithTheAppAndIsRestartedWhenDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        // The application already queued a start of SoundService when it came up, so it is the
        // first started service here.
        assertEquals(SoundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Running the full create, start and destroy cycle is what makes the service send its
        // restart broadcast.
        Robolectric.buildService(SoundService.class).create().startCommand(0, 1).destroy();

        // The broadcast names RestartService as its component.
        assertEquals(RestartService.class.getName(), shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
        // Handling that broadcast shows this toast and queues a new start of SoundService, which
        // the next line reads.
        waitForToast("Running Sound service!");
        assertEquals(SoundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

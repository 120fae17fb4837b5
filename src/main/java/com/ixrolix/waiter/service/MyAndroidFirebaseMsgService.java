/*
 * Turns incoming Firebase messages into a system notification that opens TablesHome. Both entry
 * points, handleIntent for raw intents and onMessageReceived for parsed messages, first fetch the
 * managers into the shared fields, raise the notification stream to full volume and unmute the
 * system, alarm, ring and music streams. They then pass body and title to createNotification,
 * which posts under one fixed ID, so each message replaces the last.
 */
package com.ixrolix.waiter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.activity.TablesHome;

public class MyAndroidFirebaseMsgService extends FirebaseMessagingService {

    private static final String TAG = "MyAndroidFCMService";
    /**
     * Each entry method fetches these again at its start, and the later steps of the same call
     * rely on them being set there.
     */
    AudioManager audioManager;
    NotificationManager mNotificationManager;

    /**
     * Reads title and body straight from the intent extras; the superclass method is not called,
     * so the library's default handling does not run for intents passed here.
     */
    @Override
    public void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();


        mNotificationManager = (NotificationManager) this.getApplicationContext().getSystemService(this.getApplicationContext()
                .NOTIFICATION_SERVICE);
        // On Android M and later the ring volume change is wrapped in a try, because a failure
        // there is answered by opening the notification policy access settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context
                        .AUDIO_SERVICE);
                // Setting the ring stream to its own current level leaves the level as it is, but
                // with FLAG_PLAY_SOUND a sound plays at that level.
                audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamVolume(AudioManager.STREAM_RING), AudioManager
                        .FLAG_PLAY_SOUND);
            } catch (Exception e) {
                if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent1 = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getApplicationContext().startActivity(intent1);
                }
            }
        } else {
            audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context
                    .AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamVolume
                    (AudioManager.STREAM_RING), AudioManager.FLAG_PLAY_SOUND);
        }
        // The final 0 flag sets the volume without showing the volume UI or playing a sound.
        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume
                        (AudioManager.STREAM_NOTIFICATION),
                0);

        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
        audioManager.setStreamMute(AudioManager.STREAM_RING, false);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

        if (bundle
                != null) {
            String title = "";
            // keySet order is not fixed: if the body key comes before the title key, the
            // notification is posted with an empty title, and with no body key nothing is posted.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (key.equalsIgnoreCase("gcm.notification.title")) {
                    title = value.toString();
                }
                if (key.equalsIgnoreCase("gcm.notification.body")) {

                    createNotification(value.toString(), title);
                }
            }

        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mNotificationManager = (NotificationManager) this.getApplicationContext().getSystemService(this.getApplicationContext()
                .NOTIFICATION_SERVICE);
        // On M and later without policy access the ringer is switched to silent before the streams
        // below are unmuted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !mNotificationManager.isNotificationPolicyAccessGranted()) {

            audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context
                    .AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        }

        audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context
                .AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume
                        (AudioManager.STREAM_NOTIFICATION),
                0);

        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
        audioManager.setStreamMute(AudioManager.STREAM_RING, false);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        // Only the notification payload is used; title and body come from it, not from data
        // fields.
        createNotification(remoteMessage.getNotification().getBody(), remoteMessage
                .getNotification()
                .getTitle());


    }


    /**
     * Builds and posts one notification; msg fills both the collapsed text and the expanded
     * big-text view.
     */
    private void createNotification(String msg, String title) {
        mNotificationManager = (NotificationManager) this.getApplicationContext().getSystemService(this.getApplicationContext()
                .NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.logo_b);
        } else {
            mBuilder.setSmallIcon(R.drawable.logo_small);
        }
        mBuilder.setContentTitle(title);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        mBuilder.setContentText(msg);
        String channelId = "1";//Default
        mBuilder.setChannelId(channelId);
        // Tapping opens TablesHome with a "notification" extra; CLEAR_TOP with SINGLE_TOP reuses a
        // TablesHome already at the top instead of stacking another.
        Intent notificationIntent = new Intent(this, TablesHome.class);

        notificationIntent.putExtra("notification", "");
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The stack puts TablesHome's declared parents beneath it for Back navigation; request
        // code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras each
        // time.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(TablesHome.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.build();
        // Points at the raw resource sample1 in this package; below O the builder plays it, on O
        // and later the channel's sound applies.
        Uri soundUri = Uri.parse("android.resource://" + getPackageName
                () + "/raw/" + "sample1");
        mBuilder.setSound(soundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
        // A channel's sound and importance are fixed when it is first created, so later calls with
        // channel ID "1" do not change them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Ixrolix";
            String description = "Ixrolix";
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(soundUri, audioAttributes);
            mNotificationManager.createNotificationChannel(mChannel);

        }
        // The fixed ID 0 makes each new message replace any notification still showing.
        mNotificationManager.notify(0 /* ID of notification */, mBuilder.build());


    }
}

/*
 * Started service that, on every start command, unmutes the notification, system, alarm, ring and
 * music streams, sets the notification stream to its maximum, starts a counting timer and returns
 * START_STICKY. onCreate fetches the audio manager that onStartCommand relies on. When destroyed
 * it broadcasts to RestartService, which starts it again, and then cancels the timer.
 */
package com.ixrolix.waiter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class SoundService extends Service {
    public int counter = 0;
    AudioManager audioManager;

    /**
     * The context argument is not used; the system creates the service through the no-argument
     * constructor.
     */
    public SoundService(Context applicationContext) {
        super();

    }

    public SoundService() {
    }

    @Override
    public void onCreate() {


        audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context
                .AUDIO_SERVICE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // The explicit broadcast to RestartService, which starts this service again, goes out on
        // every destroy, a deliberate stop included.
        Intent broadcastIntent = new Intent(this, com.ixrolix.waiter.util.RestartService.class).setAction("Restart");
        sendBroadcast(broadcastIntent);
        stoptimertask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        //return START_STICKY so that it restarts even if killed by the system
        startTimer();

        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume
                        (AudioManager.STREAM_NOTIFICATION),
                0);

        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
        audioManager.setStreamMute(AudioManager.STREAM_RING, false);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private Timer timer;
    private TimerTask timerTask;
    long oldTime = 0;

    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 100000ms the TimerTask will run every 100000ms
        timer.schedule(timerTask, 100000, 100000);
    }


    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                counter++;

            }
        };
    }

    /**
     * Cancelling drops all scheduled runs; the null check makes a second call do nothing.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

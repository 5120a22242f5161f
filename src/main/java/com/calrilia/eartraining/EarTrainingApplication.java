/*
 * Process-wide setup. At start it applies the saved theme and, on API 26 and later, registers the
 * notification channel. initAppData, which MainActivity calls on creation, records the first stats
 * date and starts the session. getBillingLifecycle hands out the object from
 * BillingClientLifecycle.getInstance.
 */
package com.calrilia.eartraining;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.calrilia.eartraining.inappbilling.BillingClientLifecycle;

import java.util.Date;

import notifications.Formatter;

import app.sound.SoundPlayerManager;
import app.sync.AppSession;

import app.settings.TrainingSettings;

public class EarTrainingApplication extends Application {

    public static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        TrainingSettings.applyTheme(this);
        createNotificationChannel2();
    }

    /**
     * Runs on every process start. Creating a channel whose id already exists does not add a
     * duplicate.
     */
    private void createNotificationChannel2() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notifications must name this id to post on this channel.
            NotificationChannel channel = Formatter.createChannel("handsfreeEarTrainingServiceChannel", "MyEarTraining Channel", importance);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs each time MainActivity is created, so it must be repeatable. The start date is written
     * only while none is stored; the two calls after it run every time.
     */
    public void initAppData() {

        Date date = TrainingSettings.getStatsStartDate(this);

        if (date == null) {
            TrainingSettings.setStatsStartDate(this, new Date());
        }

        SoundPlayerManager.clampSavedRange(getApplicationContext());
        AppSession.start(getApplicationContext());
    }

    public BillingClientLifecycle getBillingLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }
}

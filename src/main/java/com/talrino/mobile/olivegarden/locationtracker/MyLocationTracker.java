/*
 * Runs as a WorkManager background job: each time it runs it logs a debug line, posts a
 * notification with fixed text and reports success.
 */
package com.talrino.mobile.olivegarden.locationtracker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talrino.mobile.olivegarden.R;

public class MyLocationTracker extends Worker {

    private static final String TAG = "GeoMyLocationTracker";

    public MyLocationTracker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork");
        displayNotification("My Worker", "I Took Location Update");
        // Success is returned whenever the notification call completes, so WorkManager does not
        // schedule a retry for this run.
        return Result.success();
    }

    private void displayNotification(String title, String task) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The channel id here must match the id
        // given to the builder below, or the notification is not shown on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("simplifiedcoding", "simplifiedcoding",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "simplifiedcoding")
                .setContentTitle(title)
                .setContentText(task)
                .setSmallIcon(R.mipmap.ic_launcher);

        // Math.random() returns a value in [0,1), so the id falls between 0 and 999; for example,
        // 0.4567 gives 456. Two posts that draw the same id replace each other.
        notificationManager.notify((int) (Math.random() * 1000.0), notification.build());
    }
}

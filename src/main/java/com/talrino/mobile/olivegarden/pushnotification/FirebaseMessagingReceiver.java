/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification built from its
 * data payload. onMessageReceived reads adb_deeplink, message and attachment-url, then calls
 * sendNotification. That method copies every data entry into the tap intent, downloads the
 * optional picture synchronously, makes sure fcm_default_channel exists on Android O and later,
 * and posts the notification. A shared Random supplies both the PendingIntent request code and the
 * notification id, so separate messages usually show as separate notifications.
 */
package com.talrino.mobile.olivegarden.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class FirebaseMessagingReceiver extends FirebaseMessagingService {

    private static final String TAG = "MyFMService";

    /**
     * Supplies the PendingIntent request codes and the notification ids.
     */
    private Random random = new Random();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData().get("adb_deeplink"));

        // Any of these keys may be absent, which yields null; sendNotification copes with a
        // missing deep link and a missing picture URL.
        Map<String, String> data = remoteMessage.getData();
        String deepLink = data.get("adb_deeplink");
        String message = data.get("message");
        String attachmentUrl = data.get("attachment-url");

        sendNotification(deepLink, message, attachmentUrl,data);
    }

    private void sendNotification(String deepLink, String messageBody, String imgUrl, Map<String, String> data) {
        Intent intent;
        // With a deep link, a tap sends ACTION_VIEW for that URI, so whichever activity handles it
        // opens; without one, MainActivity opens.
        if (deepLink != null && Uri.parse(deepLink) != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();

        // Every data entry, including the three keys read above, goes into the extras so the
        // opened activity can read the whole payload.
        for (String key : data.keySet()) {
            extras.putString(key, data.get(key));
        }
        intent.putExtras(extras);
        // A random request code keeps this PendingIntent separate from earlier ones with an equal
        // intent, so each notification keeps its own extras. FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, random.nextInt(),
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "fcm_default_channel")
                .setSmallIcon(R.drawable.og_20)
                .setContentTitle("Pasta House").setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setChannelId("fcm_default_channel")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        // A downloaded picture replaces BigTextStyle with BigPictureStyle and also becomes the
        // large icon; bigLargeIcon(null) hides that icon while the notification is expanded. If
        // the download yields null, the text style stays.
        if (imgUrl != null) {
            Bitmap bitmap = getBitmapFromURL(imgUrl);
            if (bitmap != null) {
                notificationBuilder.setLargeIcon(bitmap).setStyle(
                        new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
            }
        }

        // nextInt(8999) returns 0 to 8998, so ids run from 1000 to 9998.
        int notificationId = random.nextInt(9999 - 1000) + 1000;
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the builder. Creating a channel whose id
            // already exists adds no second channel, so running this for every message is
            // harmless.
            NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                    "General",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Fetches and decodes the image on the calling thread and returns null on any IOException.
     * BitmapFactory.decodeStream also returns null when the bytes are not an image it can decode.
     * The finally block disconnects the connection on both paths.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

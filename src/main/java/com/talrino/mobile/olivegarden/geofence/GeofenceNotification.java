/*
 * Shows a high-importance notification for a pickup order, using the given title and body text.
 * Tapping it opens MainActivity with the curbside token passed as an intent extra. A number
 * derived from the order id serves as both the PendingIntent request code and the notification id.
 */
package com.talrino.mobile.olivegarden.geofence;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;

public class GeofenceNotification {

    private static final String TAG = "GeofenceNotification";

    //region **** Public Methods ****

    public static void showNotification(Context context, String title, String body, String curbSideToken, String orderId)
    {
        String punchOutUri = "https://m.diner.example/customer-service/curbside-checkin?src=geodetect&cmpid=br:og_ch:SMSN_ca:GeoDetect&tkn=" + curbSideToken;

        Log.d(TAG, "punchOutUri:  " + punchOutUri);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 on, and the builder below posts to this
        // same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Geo-Detect-channel-01", "Geo-Detect Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("PUNCHOUT_URL", curbSideToken);

        PendingIntent pendingIntent = null;
        // With a null token no PendingIntent is made, so the notification has no tap action.
        if (curbSideToken != null) {
            // The request code comes from the order id, so each order gets its own PendingIntent,
            // and FLAG_CANCEL_CURRENT replaces any earlier one for that order.
            pendingIntent = PendingIntent.getActivity(
                    context,
                    GeofenceUtils.trimAnyNumberToInt(orderId),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Notification notification = new NotificationCompat.Builder(context, "Geo-Detect-channel-01")
                .setSmallIcon(R.drawable.og_20)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setContentText(body)
                .build();

        // Reusing the order-derived id means a repeat call for the same order replaces the
        // notification already shown rather than adding another.
        notificationManager.notify(GeofenceUtils.trimAnyNumberToInt(orderId), notification);
    }
    //endregion

}

/*
 * Turns an alarm broadcast from addNotification into a status-bar notification, reading its "id"
 * and "content" extras; the id keys both the notification and the tap PendingIntent that reopens
 * AppActivity.
 */
package com.pelriren.yugioh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {

        // Get notification manager object.
        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int id = intent.getExtras().getInt("id");
        // Cancelling first replaces any notification still shown under the same id.
        notiManager.cancel(id);

        // Create builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getResources().getIdentifier(context.getPackageName() + ":drawable/push", null, null))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getExtras().getString("content")))
                .setContentText(intent.getExtras().getString("content"))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        Intent startIntent = new Intent(context, AppActivity.class);
        // SINGLE_TOP reuses AppActivity when it is already on top, so the tap reaches it through
        // onNewIntent instead of a new instance.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(context, id, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);

        // Send notification
        Notification n = builder.build();
        // Lights are requested on top of DEFAULT_ALL.
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        notiManager.notify(id, n);
    }
}

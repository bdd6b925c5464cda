/*
 * Posts a single system notification telling the user that the OS revoked VPN permission and the
 * VPN is stopping; tapping it opens MainActivity.
 */
package me.lanrivel.forcefield.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import me.lanrivel.forcefield.MainActivity;
import me.lanrivel.forcefield.R;

/**
 * Handles posting system notifications.
 */
public class FFNotifications {

  public static void showRevokeNotification(Context context) {
    NotificationManager mNotificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(context);
      nbuilder.setContentText("VPN permission revoked by OS (e.g. other VPN program started), stopping VPN");
      // Re-posting while the notification is still shown updates it without sounding or vibrating
      // again.
      nbuilder.setOnlyAlertOnce(true);
      nbuilder.setSmallIcon(R.drawable.app);
      // The notification clears itself once the user taps it.
      nbuilder.setAutoCancel(true);

      String ntitle = "Forcefield VPN stopped";
      nbuilder.setContentTitle(ntitle);

      String nticker = "Forcefields's VPN permission has been revoked.";
      nbuilder.setTicker(nticker);

      android.support.v4.app.NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle();
      bigTextStyle.bigText(nticker);
      nbuilder.setStyle(bigTextStyle);

      Intent notificationIntent = new Intent(context, MainActivity.class);
      notificationIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);

      // Request code 0 and no flags; the pending intent launches MainActivity from the
      // notification.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
      nbuilder.setContentIntent(pendingIntent);

      // Fixed id 1, so each call replaces the same notification instead of adding another.
      mNotificationManager.notify(1, nbuilder.build());
    }
}

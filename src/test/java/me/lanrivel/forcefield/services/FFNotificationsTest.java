/*
 * Checks the notification FFNotifications posts when the OS revokes VPN permission: its texts,
 * icon and tap target, and that a second post replaces the first.
 */
package me.lanrivel.forcefield.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import me.lanrivel.forcefield.MainActivity;
import me.lanrivel.forcefield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FFNotificationsTest {

    @Test
    public void revokeNotificationReplacesTheLastOne() {
        Application app = RuntimeEnvironment.getApplication();
        FFNotifications.showRevokeNotification(app);
        // Posting twice with the same id replaces the first notification instead of adding a
        // second.
        FFNotifications.showRevokeNotification(app);

        ShadowNotificationManager manager =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, manager.size());
        // The notification is posted under id 1.
        Notification n = manager.getNotification(1);
        assertEquals("Forcefield VPN stopped", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("VPN permission revoked by OS (e.g. other VPN program started), stopping VPN",
                n.extras.getString(Notification.EXTRA_TEXT));
        // The expanded BigTextStyle text is set apart from EXTRA_TEXT and is read as a
        // CharSequence.
        assertEquals("Forcefields's VPN permission has been revoked.",
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.app, n.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity, as the saved intent of its PendingIntent
        // shows.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

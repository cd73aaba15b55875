/*
 * Keeps only a context and asks NotificationManagerCompat on every isEnabled call, so each answer
 * reflects the user's current setting rather than one taken at creation.
 */
package notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets this app post notifications.
 */
public class NotificationStatus {

    private final Context context;

    private NotificationStatus(Context context) {
        this.context = context;
    }

    public static NotificationStatus from(Context context) {
        return new NotificationStatus(context);
    }

    public boolean isEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}

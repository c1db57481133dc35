package app.media.notify;

import android.app.Notification;
import android.app.PendingIntent;

// Fires a notification action's intent; an intent its app has cancelled does nothing.
public final class NotificationActionTask implements Runnable {
    public final Notification.Action action;

    public NotificationActionTask(Notification.Action action) {
        this.action = action;
    }

    @Override
    public void run() {
        try {
            action.actionIntent.send();
        } catch (PendingIntent.CanceledException ignored) {
        }
    }
}

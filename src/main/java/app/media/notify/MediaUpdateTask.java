/*
 * Delivers a finished load to the loader's callback as a MediaInfo. It keeps only the colors,
 * icon, title, actions and the notification whose content intent becomes the card's click target.
 */
package app.media.notify;

import android.app.Notification;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;

import java.util.List;

public final class MediaUpdateTask implements Runnable {

    public final MediaArtLoader owner;

    public final int backgroundColor;
    public final int accentColor;

    public final Drawable icon;
    public final CharSequence title;
    public final List actions;
    public final Notification notification;

    public MediaUpdateTask(MediaArtLoader mediaArtLoader,
                    int backgroundColor,
                    int accentColor,
                    String packageName,
                    Drawable icon,
                    CharSequence summary,
                    CharSequence title,
                    Icon largeIcon,
                    List actions,
                    StatusBarNotification statusBarNotification,
                    Notification notification) {
        this.owner = mediaArtLoader;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.icon = icon;
        this.title = title;
        this.actions = actions;
        this.notification = notification;
    }

    @Override
    public final void run() {
        // The owner's callback must already be installed, because it is called with no null check.
        // The run method itself does not switch threads; it uses whichever executor it is given.
        owner.callback.onLoaded(
                new MediaInfo(backgroundColor,
                        accentColor,
                        icon,
                        title,
                        actions,
                        notification.contentIntent)
        );
    }
}

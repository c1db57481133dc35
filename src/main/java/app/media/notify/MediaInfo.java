/*
 * Immutable snapshot of what the media card shows: background and accent colors, an icon, a title,
 * up to three actions and the intent fired when the card is tapped.
 */
package app.media.notify;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Objects;

public final class MediaInfo {
    public final int backgroundColor;
    public final int accentColor;
    public final Drawable icon;
    public final CharSequence title;
    public final List<MediaAction> actions;
    public final PendingIntent contentIntent;

    public MediaInfo(int backgroundColor, int accentColor, Drawable icon, CharSequence title, List<MediaAction> actions, PendingIntent contentIntent) {
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.icon = icon;
        this.title = title;
        this.actions = actions;
        this.contentIntent = contentIntent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaInfo)) {
            return false;
        }
        MediaInfo mediaInfo = (MediaInfo) obj;
        // Equality compares background color, icon, title, action list and content intent, with
        // nulls allowed. hashCode uses the same five values.
        return backgroundColor == mediaInfo.backgroundColor
                && Objects.equals(icon, mediaInfo.icon)
                && Objects.equals(title, mediaInfo.title)
                && Objects.equals(actions, mediaInfo.actions)
                && Objects.equals(contentIntent, mediaInfo.contentIntent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(backgroundColor, icon, title, actions, contentIntent);
    }
}

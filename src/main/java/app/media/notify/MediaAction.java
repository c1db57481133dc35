/*
 * Holds one playback button for the media card: the image it shows, the code it runs when tapped,
 * and the text read out for accessibility. Two actions are equal when all three values are equal,
 * and the hash is built from the same three values so it stays consistent with equals.
 */
package app.media.notify;

import android.graphics.drawable.Drawable;

import java.util.Objects;

public final class MediaAction {

    public final Drawable icon;
    public final Runnable action;
    public final CharSequence contentDescription;

    public MediaAction(Drawable drawable, Runnable runnable, CharSequence charSequence) {
        this.icon = drawable;
        this.action = runnable;
        this.contentDescription = charSequence;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaAction)) {
            return false;
        }
        MediaAction mediaAction = (MediaAction) obj;
        // Objects.equals accepts nulls, so two actions that both lack, say, a description can
        // still be equal.
        return Objects.equals(this.icon, mediaAction.icon) && Objects.equals(this.action, mediaAction.action) && Objects.equals(this.contentDescription, mediaAction.contentDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hash(icon, action, contentDescription);
    }

    @Override
    public String toString() {
        // Produces text of the form MediaAction(drawable=..., action=..., contentDescription=...),
        // using each value's own toString.
        StringBuilder builder = new StringBuilder("MediaAction(drawable=");
        builder.append(this.icon);
        builder.append(", action=");
        builder.append(this.action);
        builder.append(", contentDescription=");
        builder.append(this.contentDescription);
        builder.append(")");
        return builder.toString();
    }
}

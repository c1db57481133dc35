package app.dialog.ui;

import android.graphics.Path;

// Builds the clip shape of the outline clip views.
public final class ClipDrawer {

    /**
     * Replaces the contents of out with one rounded rectangle.
     */
    public static void draw(int left, int top, int right, int bottom, float radius, Path out) {
        out.reset();
        out.addRoundRect(left, top, right, bottom, radius, radius, Path.Direction.CW);
    }
}

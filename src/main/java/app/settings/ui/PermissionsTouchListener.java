package app.settings.ui;

import android.view.MotionEvent;
import android.view.View;

import com.welvelia.volume.app.PermissionsLayout;

/**
 * Hides the permissions layout when a finger lifts above the band set by its header and footer
 * heights, and consumes that lift. Every other event goes to the view's own touch handling.
 */
public final class PermissionsTouchListener implements View.OnTouchListener {
    public final PermissionsLayout permissionsLayout;

    public PermissionsTouchListener(PermissionsLayout permissionsLayout) {
        this.permissionsLayout = permissionsLayout;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Both conditions are always evaluated
        if (event.getAction() == MotionEvent.ACTION_UP
                & event.getRawY() < v.getHeight() - PermissionsLayout.getHeaderHeight(permissionsLayout) - PermissionsLayout.getFooterHeight(permissionsLayout)) {
            // For example, with a view height of 2000, a header of 300 and a footer of 200, a lift
            // at raw y 1400 hides the layout, while one at 1600 does not.
            permissionsLayout.setShown(false);
            return true;
        }
        return v.onTouchEvent(event);
    }
}

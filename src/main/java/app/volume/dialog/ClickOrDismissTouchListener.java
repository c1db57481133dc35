/*
 * Touch handler for the iOS-style skin. On a press, touches on the anchor view are forwarded as a
 * click, and touches outside both the anchor and the panel dismiss the dialog. Other presses and
 * all other event types pass through unconsumed.
 */
package app.volume.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class ClickOrDismissTouchListener implements View.OnTouchListener {

    public final IosSkinView owner;
    /**
     * A caller-supplied buffer that getLocationInWindow reuses on every press.
     */
    public final int[] windowLocation;

    public ClickOrDismissTouchListener(IosSkinView owner, int[] windowLocation) {
        this.owner = owner;
        this.windowLocation = windowLocation;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            owner.anchorView.getLocationInWindow(windowLocation);
            // For example, with the anchor at (100, 200) and a size of 50×40, a press at (120,
            // 220) is inside and clicks the anchor. A press at (300, 220) moves on to the panel
            // test.
            if (x < windowLocation[0] || x > windowLocation[0] + owner.anchorView.getWidth() || y < windowLocation[1] || y > windowLocation[1] + owner.anchorView.getHeight()) {
                // The panel bounds use getX and getY, which include translation. Edge points count
                // as inside because the comparisons are strict.
                if (x > owner.panel.getX() + owner.panel.getWidth() || x < owner.panel.getX() || y > owner.panel.getY() + owner.panel.getHeight() || y < owner.panel.getY()) {
                    owner.dismiss();
                    return true;
                }
                return false;
            }
            // Touches on the anchor are forwarded as a click
            owner.anchorView.callOnClick();
            // False is returned so the touched view still handles the press after the click.
            return false;
        }
        return false;
    }
}

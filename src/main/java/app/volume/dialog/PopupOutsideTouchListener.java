/*
 * Dismisses the COS-style skin on a press outside its panel and consumes that press. Presses
 * inside the panel and all other event types are left unconsumed.
 */
package app.volume.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class PopupOutsideTouchListener implements View.OnTouchListener {

    public final CosSkinView host;

    public PopupOutsideTouchListener(CosSkinView host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // Strict comparisons mean a press exactly on the panel's edge counts as inside.
            if (x > (host.panel.getX() + host.panel.getWidth()) || x < host.panel.getX() ||
                    y > (host.panel.getY() + host.panel.getHeight()) || y < host.panel.getY()) {
                host.dismiss();
                return true;
            }
        }
        return false;
    }
}

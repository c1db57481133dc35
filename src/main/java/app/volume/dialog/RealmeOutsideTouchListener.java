/*
 * Dismisses the host dialog when a press starts outside its panel's bounds; touches inside the
 * panel, and any event other than ACTION_DOWN, return false so they are not consumed.
 */
package app.volume.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class RealmeOutsideTouchListener implements View.OnTouchListener {

    public final RealmeVolumeDialog host;

    public RealmeOutsideTouchListener(RealmeVolumeDialog host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            if (x > (host.panel.getX() + host.panel.getWidth()) || x < host.panel.getX() ||
                    y > (host.panel.getY() + host.panel.getHeight()) || y < host.panel.getY()) {
                // Returning true consumes the press that triggered the dismissal.
                host.dismiss();
                return true;
            }
        }
        return false;
    }
}

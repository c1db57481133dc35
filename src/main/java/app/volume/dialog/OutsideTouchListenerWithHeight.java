/*
 * Dismisses the One UI 3 style dialog on a press outside its expanded menu, where the hit area
 * extends down by the footer's height. The press that dismisses is consumed, and everything else
 * is returned unconsumed.
 */
package app.volume.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class OutsideTouchListenerWithHeight implements View.OnTouchListener {

    public final OneUi3VolumeDialog host;

    public OutsideTouchListenerWithHeight(OneUi3VolumeDialog host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // The footer may be null, in which case the bottom edge is just the menu's own edge.
            View footer = host.footer;
            // For example, with the menu at y 400, height 600 and a 120 px footer, presses up to y
            // 1120 count as inside. Without a footer the limit is y 1000. The accessor is read
            // again for each bound.
            if (x > (OneUi3VolumeDialog.getExpandedMenu(host).getX() +
                    OneUi3VolumeDialog.getExpandedMenu(host).getWidth()) ||
                    x < OneUi3VolumeDialog.getExpandedMenu(host).getX() ||
                    y > (OneUi3VolumeDialog.getExpandedMenu(host).getY() +
                            OneUi3VolumeDialog.getExpandedMenu(host).getHeight() +
                            (footer != null ? footer.getHeight() : 0)) ||
                    y < OneUi3VolumeDialog.getExpandedMenu(host).getY()) {
                host.dismiss();
                return true;
            }
        }
        return false;
    }
}

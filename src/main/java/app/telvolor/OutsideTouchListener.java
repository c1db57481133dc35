/*
 * Closes the output picker when a touch falls outside it. Outside events and presses beyond the
 * chooser panel dismiss it and consume the event, while presses on the panel are passed on.
 */
package app.telvolor;

import android.view.MotionEvent;
import android.view.View;

public class OutsideTouchListener implements View.OnTouchListener {
    public final TelvoLorController presenter;

    public OutsideTouchListener(TelvoLorController telvoLorController) {
        this.presenter = telvoLorController;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            presenter.dismiss();
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // Edges count as inside, so a press on the panel's border still reaches the panel and
            // does not close it.
            if (x >= presenter.chooserLayout.getLeft() &&
                    y >= presenter.chooserLayout.getTop() &&
                    x <= presenter.chooserLayout.getRight() &&
                    y <= presenter.chooserLayout.getBottom()) {
                return false;
            } else {
                presenter.dismiss();
                return true;
            }
        } else {
            return false;
        }
    }
}

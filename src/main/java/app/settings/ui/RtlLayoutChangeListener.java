/*
 * On each layout change of its view, repositions the activity's floating action button. When the
 * status text is laid out right to left, the move is posted to run after the current pass. It is
 * skipped if the status text has left the window by then.
 */
package app.settings.ui;

import android.view.View;

import com.welvelia.volume.app.MainActivity;

public final class RtlLayoutChangeListener implements View.OnLayoutChangeListener {

    public final MainActivity activity;

    public RtlLayoutChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (MainActivity.getStatusText(activity).isLayoutRtl()) {
            MainActivity.getStatusText(activity).post(new Runnable() {
                @Override
                public final void run() {
                    // The posted task can run after the view is detached, and this check stops
                    // positioning against a view that is gone.
                    if (MainActivity.getStatusText(activity).isAttachedToWindow()) {
                        MainActivity.positionFab(activity);
                    }
                }
            });
            return;
        }
        MainActivity.positionFab(activity);
    }
}

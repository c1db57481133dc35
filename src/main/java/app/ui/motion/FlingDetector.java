/*
 * Feeds every touch event into a lazily obtained VelocityTracker. On the final pointer up it
 * measures velocity in pixels per second, capped at the system maximum. If either axis beats the
 * minimum fling speed, the listener is told, with true when vertical speed is larger. A lifted
 * secondary pointer moving against any remaining pointer clears the history.
 */
package app.ui.motion;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

// Reports flings from touch events and whether they were mostly vertical.
public class FlingDetector {
    public int maxFlingVelocity, minFlingVelocity;
    public VelocityTracker tracker;
    public FlingListener listener;

    public FlingDetector(Context c, FlingListener listener) {
        // Thresholds come from the context's ViewConfiguration, so they are scaled to the display
        // density.
        ViewConfiguration vc = ViewConfiguration.get(c);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.listener = listener;
    }
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(ev);
        final int pCnt = ev.getPointerCount();

        switch (action & MotionEvent.ACTION_MASK) {
            // Example: vY -2000 and vX 300 with a minimum of 150 is a fling, reported as vertical
            // since 2000 > 300. The tracker is then recycled, so the next gesture starts fresh.
            case MotionEvent.ACTION_UP: {
                final int pId = ev.getPointerId(0);
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float vY = tracker.getYVelocity(pId);
                float vX = tracker.getXVelocity(pId);
                boolean flinging = Math.abs(vY) > minFlingVelocity || Math.abs(vX) > minFlingVelocity;
                if (flinging) listener.onFling(Math.abs(vY) > Math.abs(vX));
                tracker.recycle();
                tracker = null;
                return flinging;
            }
            case MotionEvent.ACTION_POINTER_UP: { // pointers moving against each other reset the tracker
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int actionIndex = ev.getActionIndex();
                int tId = ev.getPointerId(actionIndex);
                float vX = tracker.getXVelocity(tId);
                float vY = tracker.getYVelocity(tId);
                for (int i = 0; i < pCnt; i++) {
                    if (i == actionIndex) continue;
                    int nextPointerId = ev.getPointerId(i);
                    // A negative dot product of the two velocity vectors means they point in
                    // opposite directions.
                    if (vX * tracker.getXVelocity(nextPointerId) + vY * tracker.getYVelocity(nextPointerId) < 0) {
                        tracker.clear();
                        break;
                    }
                }
                break;
            }
        }
        // Only an up that ends a fling returns true; every other event returns false.
        return false;
    }

    public interface FlingListener {
        void onFling(boolean vertical);
    }
}

package app.settings.ui;

import android.view.ViewTreeObserver;

import com.welvelia.volume.app.MainActivity;

/**
 * Scroll observer that calls MainActivity.positionFab on every scroll change in the observed view
 * tree, keeping the floating button placed.
 */
public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    public final MainActivity activity;

    public ScrollChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChanged() {
        MainActivity.positionFab(activity);
    }
}

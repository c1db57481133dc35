/*
 * A one-shot layout listener that places the Oreo-style dialog panel just under the status bar.
 * After the first layout it removes itself, and it refreshes the status bar height when a display
 * cutout is present. It then animates the panel's translationY to that height plus 4 dp.
 */
package app.volume.dialog;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

public final class InsetsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final OreoVolumeDialog owner;

    public InsetsLayoutListener(OreoVolumeDialog owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        // Removing the listener first keeps later layouts from running this again.
        owner.panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (owner.panel.getRootWindowInsets().getDisplayCutout() != null) {
            owner.setStatusBarHeight(new ScreenUtils().getStatusBarHeight(owner.context.getResources()));
        }
        float originalTopInset = owner.getStatusBarHeight();
        // For example, a 24 px status bar at density 2 gives 24 + 8 = 32 px.
        float moveToTopInset = originalTopInset +
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f,
                        Resources.getSystem().getDisplayMetrics());
        // This is an exact float comparison. The animation is skipped only when the panel already
        // sits at that offset.
        if (owner.panel.getTranslationY() != moveToTopInset) {
            owner.panel.animate().translationY(moveToTopInset).start();
        }
    }
}

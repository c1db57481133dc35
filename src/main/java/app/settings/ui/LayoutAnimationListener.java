/*
 * Runs a staggered entrance animation once the upgrade sheet's views have been laid out. Children
 * of the main container slide in from the left while fading in. Then children of the bottom bar
 * fade in. Each child starts 80 ms after the one before it.
 */
package app.settings.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.logic.ultravolumepro.R;

public final class LayoutAnimationListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ViewGroup container;
    public final BottomSheetDialog dialog;

    public LayoutAnimationListener(ViewGroup container,
                                   BottomSheetDialog dialog) {
        this.container = container;
        this.dialog = dialog;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first makes this run only once; later layout passes would
        // otherwise restart the animation.
        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int childCount = container.getChildCount();
        long startDelay = 0;
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            // Widths are known only after layout, so a 300 px wide child starts at -300.
            child.setTranslationX(-child.getWidth());
            child.setAlpha(0.0f);
            child.animate().translationX(0.0f).alpha(1.0f).setStartDelay(startDelay);
            // With three container children the delays are 0, 80 and 160 ms, and the first bottom
            // bar child then starts at 240 ms.
            startDelay += 80;
        }
        ViewGroup bottomBar = dialog.findViewById(R.id.bottom_bar_container);
        int bottomBarChildCount = bottomBar.getChildCount();
        for (int i = 0; i < bottomBarChildCount; i++) {
            View child = bottomBar.getChildAt(i);
            child.setAlpha(0.0f);
            child.animate().alpha(1.0f).setStartDelay(startDelay);
            startDelay += 80;
        }
    }
}

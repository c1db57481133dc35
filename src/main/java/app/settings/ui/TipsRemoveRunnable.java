/*
 * Removes one tip view from a TipsLayout holder's layout, then refreshes the summary. If only one
 * child is left afterwards, the whole tips layout is detached from its parent.
 */
package app.settings.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvelia.volume.app.TipsLayout;

public final class TipsRemoveRunnable implements Runnable {

    public final TipsLayout.TipsLayoutHolder layoutHolder;
    public final View removedView;

    public TipsRemoveRunnable(TipsLayout.TipsLayoutHolder layoutHolder, View removedView) {
        this.layoutHolder = layoutHolder;
        this.removedView = removedView;
    }

    @Override
    public final void run() {
        TipsLayout.TipsLayoutHolder tipsLayout = this.layoutHolder;
        View toRemove = this.removedView;
        ViewGroup.LayoutParams params = tipsLayout.layout.getLayoutParams();
        // The height is reset to WRAP_CONTENT in place so the layout can shrink. The layout pass
        // that removeView requests picks up the change.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipsLayout.layout.removeView(toRemove);
        // The summary is refreshed after the removal so it counts only the tips that remain.
        tipsLayout.layout.updateSummary();
        LinearLayout theLayout = tipsLayout.layout;
        // Drop the whole tips container once only its header is left
        if (theLayout.getChildCount() == 1 && theLayout.getParent() instanceof ViewGroup) {
            // The instanceof test also covers a null parent, so a layout that is already detached
            // is left alone.
            ViewGroup parent = (ViewGroup) theLayout.getParent();
            parent.removeView(theLayout);
        }
    }
}

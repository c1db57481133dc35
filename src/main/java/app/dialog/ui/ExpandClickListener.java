/*
 * Click handler that flips the dialog's expanded flag, then reapplies expanded state, layout and
 * state in that order.
 */
package app.dialog.ui;

import android.view.View;

// Toggles the dialog's expanded state unless it is animating.
public class ExpandClickListener implements View.OnClickListener {
    public final VolumeDialogBase dialog;

    public ExpandClickListener(VolumeDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Acts only when the dialog is expanded or message 2 is pending on its handler; otherwise
        // the click does nothing.
        if ((dialog.expanded || dialog.handler.hasMessages(2)) && !dialog.animating) {
            // A partly faded content view has its running animation cancelled and snaps to full
            // opacity at its resting position before the layout changes.
            if (dialog.contentView.getAlpha() != 1.0f) {
                dialog.contentView.animate().cancel();
                dialog.contentView.setAlpha(1.0f);
                dialog.contentView.setTranslationX(0.0f);
                dialog.contentView.setTranslationY(0.0f);
            }
            dialog.expanded = !dialog.expanded;
            dialog.applyExpandedState();
            dialog.refreshLayout();
            dialog.refreshState();
        }
    }
}

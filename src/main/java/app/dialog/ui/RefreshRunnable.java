/*
 * Deferred task that runs the dialog's layout refresh before its state refresh, the same order
 * ExpandClickListener uses.
 */
package app.dialog.ui;

// Refreshes the dialog's layout and state.
public final class RefreshRunnable implements Runnable {
    public final VolumeDialogBase dialog;

    public RefreshRunnable(VolumeDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.refreshLayout();
        dialog.refreshState();
    }
}

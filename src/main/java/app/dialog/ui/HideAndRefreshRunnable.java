package app.dialog.ui;

// Refreshes the dialog's layout and state.
public final class HideAndRefreshRunnable implements Runnable {
    public final VolumeDialogBase dialog;

    public HideAndRefreshRunnable(VolumeDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Layout first, then state: the same order ExpandClickListener uses.
        dialog.refreshLayout();
        dialog.refreshState();
    }
}

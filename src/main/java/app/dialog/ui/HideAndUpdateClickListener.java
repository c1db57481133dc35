package app.dialog.ui;

import android.view.View;

// Dismisses the dialog and then notifies it of the hide.
public class HideAndUpdateClickListener implements View.OnClickListener {
    public final VolumeDialogBase dialog;

    public HideAndUpdateClickListener(VolumeDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs first, so onHide sees the dialog already dismissed.
        dialog.dismiss();
        dialog.onHide();
    }
}

package app.settings.ui;

import android.view.View;

public final class ConfirmDismissListener implements View.OnClickListener {

    public final a.c.b.b.g.d dialog;

    public ConfirmDismissListener(a.c.b.b.g.d bottomSheetDialog) {
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

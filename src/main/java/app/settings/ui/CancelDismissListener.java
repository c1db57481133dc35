package app.settings.ui;

import android.view.View;

public final class CancelDismissListener implements View.OnClickListener {

    public final a.c.b.b.g.d dialog;

    public CancelDismissListener(a.c.b.b.g.d bottomSheetDialog) {
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

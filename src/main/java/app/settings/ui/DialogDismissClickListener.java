package app.settings.ui;

import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {

    public final a.c.b.b.g.d dialog;

    public DialogDismissClickListener(a.c.b.b.g.d dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

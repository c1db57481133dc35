/*
 * Button click handler bound to one DialogInterface; it cancels that stored dialog and ignores
 * which dialog and button reported the click.
 */
package app.dialog.ui;

import android.content.DialogInterface;

// Cancels the dialog it was created with.
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final DialogInterface dialog;

    public DialogCancelListener(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialog.cancel();
    }
}

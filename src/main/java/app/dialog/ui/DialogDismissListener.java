/*
 * Shared, stateless click handler that cancels whichever dialog delivered the click, so one
 * instance serves any dialog.
 */
package app.dialog.ui;

import android.content.DialogInterface;

// Stateless listener that cancels the clicked dialog.
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener INSTANCE = new DialogDismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}

/*
 * Dialog button listener that cancels whichever dialog was clicked; it holds no state, so one
 * shared instance can serve any dialog.
 */
package app.settings.ui;

import android.content.DialogInterface;

public final class CancelOnClickListener implements DialogInterface.OnClickListener {

    public static final CancelOnClickListener instance = new CancelOnClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}

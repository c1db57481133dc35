/*
 * Watches install state updates and, at state 11, shows a dialog whose Install button calls d() on
 * the update manager through InstallDialogClickListener; UpdateFlowListener registers it after
 * starting the update flow.
 */
package app.billing;

import a.c.b.c.a.f.a_2;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.google.android.play.core.install.InstallState;

public final class UpdateDownloadListener implements a_2 {

    public final Activity activity;
    public final a.c.b.c.a.a.b updateManager;

    public UpdateDownloadListener(Activity activity, a.c.b.c.a.a.b updateManager) {
        this.activity = activity;
        this.updateManager = updateManager;
    }

    @Override
    public final void a(Object state) {
        // Asks to install once the download has finished
        if (((InstallState) state).c() == 11) {
            AlertDialog.Builder builder = new MaterialAlertDialogBuilder(activity);
            builder.setMessage("Update download finished.");
            InstallDialogClickListener listener = new InstallDialogClickListener(updateManager);
            builder.setPositiveButton("Install", listener);
            // Every other state is ignored. setCancelable(false) blocks back presses and outside
            // taps, and there is no other button, so the dialog closes only through Install.
            builder.setCancelable(false);
            builder.show();
        }
    }
}

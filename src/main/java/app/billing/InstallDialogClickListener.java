/*
 * Calls d() on the held update manager whichever dialog button is pressed; UpdateDownloadListener
 * attaches it to its Install button.
 */
package app.billing;

import android.content.DialogInterface;

public class InstallDialogClickListener implements DialogInterface.OnClickListener {

    public final a.c.b.c.a.a.b updateManager;

    public InstallDialogClickListener(a.c.b.c.a.a.b updateManager) {
        this.updateManager = updateManager;
    }

    @Override
    public void onClick(DialogInterface d, int what) {
        updateManager.d();
    }
}

package app.billing;

import a.c.b.c.a.f.a_2;

import android.app.Activity;

import androidx.appcompat.app.AlertController;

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
        Activity activity = this.activity;
        a.c.b.c.a.a.b updateManager = this.updateManager;
        // Asks to install once the download has finished
        if (((InstallState) state).c() == 11) {
            f.b.c.i.a_2 builder = new a.c.b.b.n.b(activity);
            AlertController.b params = builder.a_5;
            params.f = "Update download finished.";
            InstallDialogClickListener listener = new InstallDialogClickListener(updateManager);
            params.g = "Install";
            params.h = listener;
            params.m = false;
            builder.k();
        }
    }
}

package app.billing;

import a.c.b.c.a.a.a_2;

import android.app.Activity;
import android.content.IntentSender;

public final class UpdateFlowListener implements a.c.b.c.a.h.b {

    public final a.c.b.c.a.a.b updateManager;
    public final Activity activity;

    public UpdateFlowListener(a.c.b.c.a.a.b updateManager, Activity activity) {
        this.updateManager = updateManager;
        this.activity = activity;
    }

    @Override
    public final void b(Object result) {
        a_2 updateInfo = (a_2) result;
        // Starts the update flow when an update is available and allowed
        if (updateInfo.o() == 2 && updateInfo.j(a.c.b.c.a.a.c.c(0)) != null) {
            try {
                updateManager.b(updateInfo, 0, activity, 101);
                updateManager.c(new UpdateDownloadListener(activity, updateManager));
            } catch (IntentSender.SendIntentException ignored) {
                // the update flow could not be started
            }
        }
    }
}

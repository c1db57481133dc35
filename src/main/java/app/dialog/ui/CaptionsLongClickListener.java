/*
 * Long-press handler for the captions button. It launches an explicit caption settings activity in
 * a new task through an immutable PendingIntent, then dismisses the dialog whether or not the
 * launch worked.
 */
package app.dialog.ui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

// Opens the live caption settings and dismisses the dialog.
public class CaptionsLongClickListener implements View.OnLongClickListener {
    public final VolumeDialogBase dialog;

    public CaptionsLongClickListener(VolumeDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onLongClick(View view) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName("com.google.android.as", "com.google.android.apps.miphone.aiai.captions.settingsui.settingsactivity.CaptionsSettingsActivity"));
        try {
            // Launch failures are swallowed, so the dismiss and the true return still happen.
            PendingIntent.getActivity(dialog.context, 0, intent, PendingIntent.FLAG_IMMUTABLE).send();
        } catch (Throwable th) {
            // ignored
        }
        dialog.dismiss();
        // Returning true consumes the long press, so no regular click follows it.
        return true;
    }
}

/*
 * Click handler that dismisses the dialog first and then opens the platform sound settings screen
 * in a new task through an immutable PendingIntent.
 */
package app.dialog.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

// Dismisses the dialog and opens the system sound settings.
public class SoundSettingsClickListener implements View.OnClickListener {
    public final VolumeDialogBase dialog;

    public SoundSettingsClickListener(VolumeDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dialog.dismiss();
        try {
            // Send failures are swallowed; the dialog is already dismissed by this point.
            PendingIntent.getActivity(dialog.context, 0, intent, PendingIntent.FLAG_IMMUTABLE).send();
        } catch (Throwable t) {
            // ignored
        }
    }
}

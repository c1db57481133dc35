/*
 * Click listener that sends its pending intent and then notifies the volume dialog, reached
 * through the owner's context cast to MAccessibilityService, by posting message 2 to the dialog's
 * handler. Notifying is skipped when controller or dialog is null, and any failure, a failed send
 * included, ends the click silently.
 */
package app.media.notify;

import app.dialog.ui.VolumeDialogBase;
import app.dialog.ui.VolumeThemeManager;

import android.app.PendingIntent;
import android.view.View;

import com.welvelia.volume.services.MAccessibilityService;

public final class PendingIntentClickListener implements View.OnClickListener
{
	public final MediaViewHolder owner;
	public final PendingIntent pendingIntent;

	public PendingIntentClickListener(MediaViewHolder owner, PendingIntent pi)
	{
		this.owner = owner;
		pendingIntent = pi;
	}

	@Override
	public void onClick(View view)
	{
		try {
			pendingIntent.send();
			VolumeThemeManager themeManager = ((MAccessibilityService) owner.context).controller;
			if (themeManager != null) {
				VolumeDialogBase dialog = themeManager.dialog;
				if (dialog != null) {
					// Message 2 tells the dialog's handler that the intent has been sent
					dialog.handler.sendEmptyMessage(2);
				}
			}
		} catch (Throwable e) {
		}
	}
}

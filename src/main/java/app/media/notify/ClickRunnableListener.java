/*
 * Click listener that runs its owner's action, read at click time, and does nothing while that
 * action is null.
 */
package app.media.notify;

import android.view.View;

public final class ClickRunnableListener implements View.OnClickListener
{
	public final MediaAction owner;

	public ClickRunnableListener(MediaAction owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		Runnable action = owner.action;
		if (action != null) {
			action.run();
		}
	}
}

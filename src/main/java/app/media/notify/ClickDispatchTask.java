/*
 * Runnable that delivers a click to the stored listener, passing the stored parent as the clicked
 * view; anything the listener throws is discarded.
 */
package app.media.notify;

import android.view.View;
import android.view.ViewGroup;

public final class ClickDispatchTask implements Runnable
{
	public final View.OnClickListener listener;
	public final ViewGroup parent;

	public ClickDispatchTask(View.OnClickListener listener, ViewGroup parent)
	{
		this.listener = listener;
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		try {
			listener.onClick(this.parent);
		} catch (Throwable e) {
		}
	}
}

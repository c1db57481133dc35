/*
 * Holds the icon, header title and three action buttons found by id under a media row's root view.
 * When the root has a background, it is cast to IlluminationDrawable, so any other drawable type
 * throws ClassCastException, and the three buttons are registered with it as light sources;
 * without a background nothing is registered.
 */
package app.media.notify;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.media.IlluminationDrawable;

public final class MediaActionHolder
{
	public final View rootView;
	public final ImageView icon;
	public final TextView headerTitle;
	public final ImageButton action0;
	public final ImageButton action1;
	public final ImageButton action2;
	
	public MediaActionHolder(View view)
	{
		rootView = view;
		icon = view.findViewById(R.id.icon);
		headerTitle = rootView.findViewById(R.id.header_title);
		action0 = rootView.findViewById(R.id.action0);
		action1 = rootView.findViewById(R.id.action1);
		action2 = rootView.findViewById(R.id.action2);
		Drawable background = view.getBackground();
		if (background != null) {
			IlluminationDrawable illuminationdrawable = (IlluminationDrawable)background;
			illuminationdrawable.registerLightSource(action0);
			illuminationdrawable.registerLightSource(action1);
			illuminationdrawable.registerLightSource(action2);
		}
	}
}

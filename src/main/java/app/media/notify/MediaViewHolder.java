/*
 * Pairs the inflated card views with the context and registry used to fill them.
 */
package app.media.notify;

import android.content.Context;

import com.logic.ultravolumepro.R;

public class MediaViewHolder {

    /**
     * Order matters: index i here is the slot for action i of a MediaInfo.
     */
    public static final int[] actionIds = {R.id.action0, R.id.action1, R.id.action2};

    public Context context;
    public MediaActionHolder holder;
    public MediaControllerRegistry registry;

    public MediaViewHolder(Context context, MediaControllerRegistry registry) {
        this.context = context;
        this.registry = registry;
    }
}

/*
 * Holds the state shared between the notification tracker, the background loading task and the
 * media view. It carries the two executors that loading runs on, the callback that receives
 * results, and the key of the notification that was last sent for loading.
 */
package app.media.notify;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Collections;
import java.util.concurrent.Executor;

@SuppressLint("NewApi")
public final class MediaArtLoader {
    /**
     * Metadata keys that can carry an artwork URI.
     */
    public static final String[] artUriKeys = {
            "android.media.metadata.ALBUM_ART_URI",
            "android.media.metadata.ART_URI",
            "android.media.metadata.DISPLAY_ICON_URI"
    };
    /**
     * A blank result with zero colors, no icon, no title, no actions and no click intent.
     */
    public static final MediaInfo emptyInfo = new MediaInfo(
            0,
            0,
            null,
            null,
            Collections.<MediaAction>emptyList(),
            null
    );
    public final Context context;
    public final MediaControllerRegistry registry;
    public final Executor mainExecutor;
    public final Executor bgExecutor;
    /**
     * Installed by the MediaViewController constructor. It must be set before any load result or
     * removal arrives, because both call it without a null check.
     */
    public ArtLoadCallback callback;
    /**
     * Set by MediaSessionTracker.onPosted just before a load is queued. It is cleared by
     * onRemoved, so only the latest media notification can reset the view.
     */
    public String lastKey;

    public MediaArtLoader(Context context, MediaControllerRegistry registry, Executor bgExecutor, Executor mainExecutor) {
        this.context = context;
        this.registry = registry;
        this.bgExecutor = bgExecutor;
        this.mainExecutor = mainExecutor;
    }

    public interface ArtLoadCallback {

        void onLoaded(MediaInfo mediaInfo);

        void onReset();
    }
}

/*
 * Keeps one media controller per package name and picks the first one that is actually playing.
 * The map is filled in two ways: replaced wholesale from the system's active-session list, or
 * added to one controller at a time by MediaSessionTracker. Every access locks the map itself, so
 * outside code that touches controllers directly must lock the same object.
 */
package app.media.notify;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.util.ArrayMap;

import java.util.List;

public class MediaControllerRegistry {
    public final ArrayMap<String, MediaController> controllers = new ArrayMap<>();
    public final Context context;

    public MediaControllerRegistry(Context context) {
        this.context = context;
    }

    /**
     * Returns the first controller, in map iteration order, whose state is anything other than
     * none, stopped or error. Paused or buffering controllers therefore count as active. It
     * returns null when no entry qualifies, including when the map is empty.
     */
    public MediaController getActiveController() {
        synchronized (controllers) {
            for (MediaController m : controllers.values()) {
                if (m != null && m.getPlaybackState() != null) {
                    switch (m.getPlaybackState().getState()) {
                        case PlaybackState.STATE_NONE:
                        case PlaybackState.STATE_STOPPED:
                        case PlaybackState.STATE_ERROR:
                            break;
                        default:
                            return m;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clearing and refilling inside one lock means readers never see a half-replaced map.
     * Controllers with no playback state are dropped. If two controllers share a package name, the
     * later one in the list wins.
     */
    public void setControllers(List<MediaController> controllers) {
        synchronized (this.controllers) {
            this.controllers.clear();

            for (MediaController m : controllers) {
                if (m.getPlaybackState() == null) {
                    continue;
                }
                this.controllers.put(m.getPackageName(), m);
            }
        }
    }
}

/*
 * Connects system notifications and media sessions to the media card. The constructor starts a
 * low-priority background thread whose looper backs the loader's background executor, and it hands
 * a new MediaViewController to the theme manager. onPosted makes sure the posting package has a
 * controller in the registry, decides whether the notification is media-style, and if so records
 * its key and queues a MediaInfoLoader on the background executor. onRemoved resets the card only
 * for that same key.
 */
package app.media.notify;

import android.app.Notification;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.core.content.ContextCompat;

import app.dialog.ui.VolumeThemeManager;
import com.welvelia.volume.services.NLService;

import java.util.List;

public class MediaSessionTracker implements NLService.NotificationListener {

    public final VolumeThemeManager host;
    public final MediaArtLoader artLoader;
    public final MediaControllerRegistry registry;
    public final Looper looper;
    public MediaSessionManager sessionManager;
    /**
     * Replaces the whole registry whenever the system's active-session list changes. Controllers
     * that onPosted added earlier are dropped unless they are in the new list.
     */
    public final MediaSessionManager.OnActiveSessionsChangedListener sessionsListener =
            new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    registry.setControllers(controllers);
                }
            };

    public MediaSessionTracker(Context context, VolumeThemeManager themeManager) {
        HandlerThread thread = new HandlerThread("VolMediaBg", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        registry = new MediaControllerRegistry(context);
        artLoader = new MediaArtLoader(
                context,
                registry,
                new HandlerExecutor(looper),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? context.getMainExecutor()
                        : ContextCompat.getMainExecutor(context)
        );
        host = themeManager;
        themeManager.setMediaViewController(new MediaViewController(context, registry, artLoader));
    }

    @Override
    public void onPosted(StatusBarNotification statusBarNotification) {
        final MediaControllerRegistry registry = this.registry;
        boolean known;
        // Only the lookup is locked. The registry can change again before the code below uses the
        // result.
        synchronized (registry.controllers) {
            known = registry.controllers.containsKey(statusBarNotification.getPackageName());
        }
        boolean hasSession;
        if (!known) {
            // register the notification's media session if it has a playback state
            final MediaSession.Token token = (MediaSession.Token) statusBarNotification.getNotification().extras
                    .getParcelable("android.mediaSession");
            boolean added = false;
            if (token != null) {
                // The controller is built from the session token that the notification carries in
                // its extras. It is stored only if it reports a playback state, matching the
                // filter in setControllers.
                final MediaController mediaController = new MediaController(registry.context, token);
                if (mediaController.getPlaybackState() != null) {
                    synchronized (registry.controllers) {
                        registry.controllers.put(statusBarNotification.getPackageName(), mediaController);
                    }
                    added = true;
                }
            }
            hasSession = added;
        } else {
            hasSession = true;
        }
        if (hasSession) {
            final Notification notification = statusBarNotification.getNotification();
            final String template = notification.extras.getString("android.template", "");
            // only media-style notifications are shown
            final boolean isMedia = notification.contentView == null && notification.bigContentView == null
                    ? template.contains("Media")
                    : notification.actions == null && !template.endsWith("DecoratedCustomViewStyle");
            if (isMedia) {
                final MediaArtLoader artLoader = this.artLoader;
                // The key is recorded before the task is queued, so a removal that arrives while
                // loading is still in progress already matches it.
                artLoader.lastKey = statusBarNotification.getKey();
                artLoader.bgExecutor.execute(new MediaInfoLoader(artLoader, statusBarNotification));
            }
        }
    }

    @Override
    public void onRemoved(String key) {
        final MediaArtLoader artLoader = this.artLoader;
        // Removals of any other notification are ignored, which keeps the card showing the latest
        // media notification.
        if (!key.equals(artLoader.lastKey)) {
            return;
        }
        artLoader.callback.onReset();
        artLoader.lastKey = null;
    }

    /**
     * Replays notifications that are already showing through the same path as new posts. A null
     * array is ignored.
     */
    public void postExisting(StatusBarNotification[] arr) {
        if (arr == null) {
            return;
        }

        for (StatusBarNotification s : arr) {
            onPosted(s);
        }
    }
}

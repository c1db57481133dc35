/*
 * Keeps a map from session token to controller for the media sessions that play remotely, and
 * hands their tokens to a callback. A read starts from the system's active-sessions listener or
 * from message 1 on the handler. Message 1 asks the session manager for the active sessions in the
 * name of the notification listener component. Both paths end in update, which empties the map,
 * refills it and passes the token list on.
 */
package app.core.volume.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.dialog.ui.VolumeServiceHolder;

import com.welvelia.volume.services.NLService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The active remote media sessions and their controllers, read on the given looper. Only the
 * notification listener component may list them, so that component is named in every request.
 */
public final class SessionRegistry {

    public static final String TAG = "SessionRegistry";

    public final MediaSessionManager sessionManager;
    public final ComponentName componentName;
    /**
     * A ConcurrentHashMap, but update clears it before refilling it, so a reader on another thread
     * may see it empty or half-filled.
     */
    public final Map<MediaSession.Token, Record> records = new ConcurrentHashMap<>();
    public boolean listening;
    private final VolumeServiceHolder.SessionCallback callback;

    /**
     * Message 1 reads the active sessions again.
     */
    public final Handler handler;

    /**
     * Each list the system reports goes straight to update, the same path message 1 takes after
     * its own query.
     */
    public final MediaSessionManager.OnActiveSessionsChangedListener sessionsListener =
            new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    update(controllers);
                }
            };

    public SessionRegistry(Context context, Looper looper, VolumeServiceHolder.SessionCallback callback) {
        sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        componentName = new ComponentName(context, NLService.class);
        this.callback = callback;
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The session manager throws a SecurityException here unless notification
                    // access has been granted to that component.
                    update(sessionManager.getActiveSessions(componentName));
                }
            }
        };
    }

    // Only remote sessions (playing on another device) become streams.
    private void update(List<MediaController> controllers) {
        List<MediaSession.Token> tokens = new ArrayList<>();
        records.clear();
        for (MediaController controller : controllers) {
            MediaController.PlaybackInfo info = controller.getPlaybackInfo();
            // A controller with no playback info is dropped like a local one: a session playing on
            // this device's speaker adds nothing.
            if (info == null || info.getPlaybackType() != MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE) continue;
            records.put(controller.getSessionToken(), new Record(controller));
            tokens.add(controller.getSessionToken());
        }
        // Called even with an empty list, so the callback also learns that every remote session
        // has gone.
        callback.onSessionsChanged(tokens);
    }

    public static final class Record {
        public final MediaController controller;

        Record(MediaController controller) {
            this.controller = controller;
        }
    }
}

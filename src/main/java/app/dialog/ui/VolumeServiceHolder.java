package app.dialog.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import app.core.volume.dialog.SessionRegistry;

import com.logic.ultravolumepro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The volume model the service builds and hands to the skins as their state. It reads the
 * streams and the ringer mode from AudioManager on its worker thread, sets stream volumes there,
 * and tells the registered dialogs of each change on their own handlers.
 */
public class VolumeServiceHolder extends VolumeState {

    public static final String TAG = "VolumeServiceHolder";

    // Streams 0 to 6: voice call, system, ring, music, alarm, notification, bluetooth SCO.
    private static final int STREAM_COUNT = 7;
    private static final int[] STREAM_NAMES = {R.string.stream_voice_call, R.string.stream_system,
            R.string.stream_ring, R.string.stream_music, R.string.stream_alarm, R.string.stream_notification,
            R.string.stream_bluetooth_sco};

    public interface SessionStreamListener {
        void onSessionStreamChanged(int stream, boolean present);
    }

    /**
     * What a dialog hears from the model, always on the handler it registered with.
     */
    public interface Callback {
        void onStateChanged(VolumeState state);

        void onShowRequested();

        void onConfigurationChanged();
    }

    public static final class CallbackRegistry {
        public final Map<Callback, Handler> callbackHandlers = new ConcurrentHashMap<>();

        void onStateChanged(VolumeState state) {
            for (Map.Entry<Callback, Handler> e : callbackHandlers.entrySet()) {
                e.getValue().post(() -> e.getKey().onStateChanged(state));
            }
        }

        void onShowRequested() {
            for (Map.Entry<Callback, Handler> e : callbackHandlers.entrySet()) {
                e.getValue().post(() -> e.getKey().onShowRequested());
            }
        }
    }

    /**
     * Told by the service when the density, font, locale or night mode changed.
     */
    public final class StateNotifier {
        public void notifyChanged() {
            for (Map.Entry<Callback, Handler> e : callbackRegistry.callbackHandlers.entrySet()) {
                e.getValue().post(() -> e.getKey().onConfigurationChanged());
            }
        }
    }

    /**
     * The stream read last; -1 makes the next show read every stream.
     */
    public static final class StateCache {
        public int lastStream = -1;
    }

    /**
     * The row whose slider the user is dragging in the current dialog, -1 for none: state
     * updates leave that slider alone.
     */
    public static final class SliderIndex {
        public int index = -1;
    }

    /**
     * The remote media sessions as key streams: session i of the registry's last list is stream
     * 100 + i. While there is one, the keys move the first.
     */
    public final class SessionCallback {
        public final SessionStreamListener listener;
        private volatile List<MediaSession.Token> tokens = new ArrayList<>();

        public SessionCallback(SessionStreamListener listener) {
            this.listener = listener;
        }

        public void onSessionsChanged(List<MediaSession.Token> tokens) {
            this.tokens = tokens;
            listener.onSessionStreamChanged(100, !tokens.isEmpty());
        }

        public MediaSession.Token getToken(int stream) {
            List<MediaSession.Token> list = tokens;
            return stream >= 100 && stream - 100 < list.size() ? list.get(stream - 100) : null;
        }
    }

    public final Context context;
    public final Context service;
    public final AudioManager audioManager;
    public final HandlerThread workerThread;
    public final Handler workerHandler;
    // Worker messages: 1 show a stream (arg1 stream, arg2 flags), 2 set a volume (arg1 stream,
    // arg2 level), 3 read every stream.
    public final Handler handler;
    public final ContentObserver settingsObserver;
    public final BroadcastReceiver receiver;
    public final CallbackRegistry callbackRegistry = new CallbackRegistry();
    public final StateNotifier stateNotifier = new StateNotifier();
    public final StateCache stateCache = new StateCache();
    public final SliderIndex draggedRow = new SliderIndex();
    public boolean released;
    public SessionCallback sessionCallback;
    public SessionRegistry sessionRegistry;
    public volatile boolean ready;

    public VolumeServiceHolder(Context context) {
        this.context = context;
        this.service = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (int stream = 0; stream < STREAM_COUNT; stream++) {
            streams.put(stream, new StreamState());
            streams.get(stream).nameRes = STREAM_NAMES[stream];
        }
        workerThread = new HandlerThread(TAG);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        onShowVolumeW(msg.arg1, msg.arg2);
                        break;
                    case 2:
                        if (msg.arg1 >= STREAM_COUNT) {
                            SessionRegistry.Record record = sessionRecord(msg.arg1);
                            if (record != null) record.controller.setVolumeTo(msg.arg2, 0);
                            readSessions();
                        } else {
                            audioManager.setStreamVolume(msg.arg1, msg.arg2, 0);
                            readStream(msg.arg1);
                        }
                        callbackRegistry.onStateChanged(VolumeServiceHolder.this);
                        break;
                    case 3:
                        readAll();
                        ready = true;
                        callbackRegistry.onStateChanged(VolumeServiceHolder.this);
                        break;
                }
            }
        };
        // Do not disturb changes the ringer mode and mutes streams.
        settingsObserver = new ContentObserver(workerHandler) {
            @Override
            public void onChange(boolean selfChange) {
                readAll();
                callbackRegistry.onStateChanged(VolumeServiceHolder.this);
            }
        };
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("zen_mode"), false, settingsObserver);
        // Volume changes made elsewhere (other apps, the system panel) reach the dialogs too.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (stream >= 0 && stream < STREAM_COUNT) {
                    readStream(stream);
                } else {
                    readAll();
                }
                callbackRegistry.onStateChanged(VolumeServiceHolder.this);
            }
        };
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("android.media.STREAM_MUTE_CHANGED_ACTION");
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter, null, workerHandler);
    }

    /**
     * Reads the stream and shows it in the registered dialogs when flags hold FLAG_SHOW_UI.
     */
    public void showVolume(int stream, int flags) {
        handler.obtainMessage(1, stream, flags).sendToTarget();
    }

    @Override
    public void setStreamVolume(int stream, int level) {
        handler.obtainMessage(2, stream, level).sendToTarget();
    }

    private void onShowVolumeW(int stream, int flags) {
        if (needsRefresh || stateCache.lastStream == -1 || stream < 0 || stream >= STREAM_COUNT) {
            needsRefresh = false;
            readAll();
        } else {
            readStream(stream);
        }
        stateCache.lastStream = stream;
        activeStream = stream;
        ready = true;
        callbackRegistry.onStateChanged(this);
        if ((flags & AudioManager.FLAG_SHOW_UI) != 0) {
            callbackRegistry.onShowRequested();
        }
    }

    private void readAll() {
        for (int stream = 0; stream < STREAM_COUNT; stream++) {
            readStream(stream);
        }
        readSessions();
    }

    private SessionRegistry.Record sessionRecord(int stream) {
        MediaSession.Token token = sessionCallback != null ? sessionCallback.getToken(stream) : null;
        return token != null && sessionRegistry != null ? sessionRegistry.records.get(token) : null;
    }

    // Remote session i is stream 100 + i, at the volume and maximum of its playback info.
    private void readSessions() {
        int stream = 100;
        for (; sessionCallback != null && sessionCallback.getToken(stream) != null; stream++) {
            SessionRegistry.Record record = sessionRecord(stream);
            MediaController.PlaybackInfo info = record != null ? record.controller.getPlaybackInfo() : null;
            if (info == null) continue;
            StreamState ss = new StreamState();
            ss.current = info.getCurrentVolume();
            ss.max = info.getMaxVolume();
            ss.name = appLabel(record.controller.getPackageName());
            streams.put(stream, ss);
        }
        // The streams of sessions that went.
        for (int i = streams.size() - 1; i >= 0 && streams.keyAt(i) >= stream; i--) {
            streams.removeAt(i);
        }
    }

    private CharSequence appLabel(String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }

    private void readStream(int stream) {
        StreamState ss = streams.get(stream);
        ss.max = audioManager.getStreamMaxVolume(stream);
        ss.min = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? audioManager.getStreamMinVolume(stream) : 0;
        ss.current = audioManager.getStreamVolume(stream);
        ss.muted = audioManager.isStreamMute(stream);
        mode = audioManager.getRingerMode();
    }
}

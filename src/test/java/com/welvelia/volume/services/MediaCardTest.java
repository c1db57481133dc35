/*
 * Robolectric tests of the media card shown inside the volume dialog. Each test builds a fake
 * media session of this app, connects the accessibility service and the notification listener,
 * posts media notifications through the listener, and checks the card's colours, texts, actions
 * and attachment. The session's volume calls are recorded in two arrays, and when a remote level
 * is set, they also update the session's playback info, so key presses and slider drags can be
 * traced to the session. The listener's static helper is cleared after each test.
 */
package com.welvelia.volume.services;

import static com.welvelia.volume.AppStart.connectService;
import static com.welvelia.volume.AppStart.idle;
import static com.welvelia.volume.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import app.dialog.ui.VolumeDialogBase;
import app.dialog.ui.VolumeDialogBaseTest;
import app.gdpr.check.AppUtils;
import app.media.notify.MediaArtLoader;
import app.media.notify.MediaControllerRegistry;
import app.media.notify.MediaViewController;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.media.IlluminationDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaCardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Single-element arrays so the anonymous session stub can change them; a remoteLevel of -1
     * means the session is not remote.
     */
    private final int[] adjusted = {0};
    private final int[] remoteLevel = {-1};
    private MediaController controller;
    private MAccessibilityService service;
    private NLService listener;

    /** A session of this app; its volume steps are summed in adjusted, and move a remote one's level. */
    private MediaController session() {
        Binder binder = new Binder();
        ISessionController stub = new ISessionController.Default() {
            @Override public IBinder asBinder() { return binder; }
            @Override public void adjustVolume(String pkg, String opPkg, int direction, int flags) {
                adjusted[0] += direction;
                // When the session is remote, each step moves its reported level too; for example,
                // ADJUST_RAISE takes 7 to 8.
                if (remoteLevel[0] >= 0) remote(remoteLevel[0] + direction);
            }
            @Override public void setVolumeTo(String pkg, String opPkg, int value, int flags) { remote(value); }
        };
        controller = new MediaController(app, new MediaSession.Token(Process.myUid(), stub));
        // Registering the controller with the shadow session manager makes the service find this
        // session among the active ones.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        return controller;
    }

    /** Connects the service, then the notification listener as the system does once access is granted. */
    private void connect() throws Exception {
        service = connectService();
        // The listener is built and then told it is connected, as the system does once access has
        // been granted.
        listener = Robolectric.setupService(NLService.class);
        listener.onListenerConnected();
        // The next recorded start request is delivered to the already running service by hand, and
        // then idle lets it settle.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
    }

    /** Posts a media notification with the given number of actions, each sending a broadcast of its title. */
    private StatusBarNotification post(int actions) {
        Bitmap artwork = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        artwork.eraseColor(Color.RED);
        return post(actions, Icon.createWithBitmap(artwork));
    }

    private StatusBarNotification post(int actions, Icon largeIcon) {
        // Every notification uses the same id, 1, so posting again replaces the earlier one
        // instead of adding another.
        Notification.Builder builder = new Notification.Builder(app, "media").setSmallIcon(R.drawable.ic_check)
                .setContentTitle("Song").setLargeIcon(largeIcon)
                .setContentIntent(PendingIntent.getBroadcast(app, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE))
                .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2));
        for (int i = 0; i < actions; i++) {
            // Action i sends a broadcast whose action is "a" + i, so a click can be traced by its
            // string.
            builder.addAction(new Notification.Action.Builder(Icon.createWithResource(app, R.drawable.ic_volume_media_aosp),
                    "a" + i, PendingIntent.getBroadcast(app, 0, new Intent("a" + i), PendingIntent.FLAG_IMMUTABLE)).build());
        }
        StatusBarNotification sbn = new StatusBarNotification(app.getPackageName(), null, 1, null, Process.myUid(), 0,
                builder.build(), UserHandle.CURRENT, null, 0);
        listener.onNotificationPosted(sbn);
        // The media helper's looper runs first, and the main looper then picks up what it posted.
        shadowOf(service.mediaSessionHelper.looper).idle();
        idle();
        return sbn;
    }

    /** With show_media on and a session playing, the service connects and a key shows its dialog. */
    private void showDialogWithMedia() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_media", true).commit();
        // A playing state lets the service see active media when show_media is on.
        shadowOf(session()).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        connect();
        press(KeyEvent.KEYCODE_VOLUME_UP);
    }

    @After
    public void disconnect() {
        // The listener's helper is static, so it would leak into the next test if it were not
        // cleared here.
        NLService.helper = null;
    }

    @Test
    public void mediaNotificationShowsACardWhoseActionsFire() throws Exception {
        showDialogWithMedia();
        post(3);
        // The same notification again with two actions: the third button goes.
        StatusBarNotification sbn = post(2);

        View card = service.controller.dialog.mediaView;
        assertTrue(service.controller.dialog.isVisible());
        assertTrue(card.isAttachedToWindow());
        // The colours come from the red artwork: a dark red card.
        assertEquals(ColorUtils.HSLToColor(new float[]{0f, 0.8f, 0.25f}), ((IlluminationDrawable) card.getBackground()).paint.getColor());
        assertEquals("Song", ((TextView) card.findViewById(R.id.header_title)).getText().toString());
        assertEquals(R.drawable.ic_check, shadowOf(((ImageView) card.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, card.findViewById(R.id.action1).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.action2).getVisibility());
        card.findViewById(R.id.action1).performClick();
        // Action1 is the second action, so its broadcast is "a1"; it is the first broadcast
        // recorded.
        assertEquals("a1", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // A tap on the card opens the app and closes the dialog.
        card.performClick();
        idle();
        // The card's content intent is the second broadcast, and the dialog is closed after
        // idling.
        assertEquals("open", shadowOf(app).getBroadcastIntents().get(1).getAction());
        assertFalse(service.controller.dialog.isVisible());

        listener.onNotificationRemoved(sbn);
        // Removing the notification detaches the card from the dialog.
        assertNull(card.getParent());
    }

    // A large icon that fails to load gives a card with the colours of no artwork (grey).
    @Test
    public void largeIconThatFailsToLoadStillGivesACard() throws Exception {
        showDialogWithMedia();
        // The package does not exist, so the icon cannot load, yet a card is still attached.
        post(1, Icon.createWithResource("com.example.gone", 1));

        View card = service.controller.dialog.mediaView;
        assertTrue(card.isAttachedToWindow());
        // With no artwork, the saturation drops to 0, leaving grey at the same lightness of 0.25.
        assertEquals(ColorUtils.HSLToColor(new float[]{0f, 0f, 0.25f}), ((IlluminationDrawable) card.getBackground()).paint.getColor());
    }

    // The colour pick without a dominant swatch, and a second update before any dialog has the card.
    @Test
    public void colourPickAndUpdatesNeedNoDominantSwatchOrDialog() {
        // With only the first swatch given and the rest null, that swatch's colour is the one
        // picked.
        assertEquals(Color.RED, AppUtils.pickBestSwatch(new Palette.Swatch(Color.RED, 1000), null, null, null, null, -1));

        MediaControllerRegistry registry = new MediaControllerRegistry(app);
        // Both executors run tasks inline, so each onLoaded call updates the card before it
        // returns.
        MediaArtLoader loader = new MediaArtLoader(app, registry, Runnable::run, Runnable::run);
        MediaViewController card = new MediaViewController(app, registry, loader);
        loader.callback.onLoaded(MediaArtLoader.emptyInfo);
        loader.callback.onLoaded(MediaArtLoader.emptyInfo);
        // Two empty loads with no dialog present leave the header title empty.
        assertEquals("", card.holder.holder.headerTitle.getText().toString());
    }

    /** The session is remote, at level of 20, as it reports in its playback info. */
    private void remote(int level) {
        remoteLevel[0] = level;
        // The playback info reports a remote session with a maximum of 20 and the given current
        // level.
        shadowOf(controller).setPlaybackInfo(new MediaController.PlaybackInfo(MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE,
                2, 20, level, new AudioAttributes.Builder().build(), null));
    }

    // A key moves the remote session (7 of 20), not music (6 of 15); the dialog shows the session's
    // row at its new level, and a drag on that row sets the session's volume.
    @Test
    public void volumeKeyMovesTheRemoteSession() throws Exception {
        session();
        remote(7);
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        connect();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(AudioManager.ADJUST_RAISE, adjusted[0]);
        // The key moves the session by ADJUST_RAISE and leaves music at 6.
        assertEquals(6, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));

        VolumeDialogBase dialog = service.controller.dialog;
        VolumeDialogBase.SliderRow row = dialog.findSelectedRow();
        assertEquals(100, row.stream);
        assertTrue(row.view.isShown());
        // The dialog's selected row belongs to the session, and the first row is hidden.
        assertFalse(dialog.sliderRows.get(0).view.isShown());
        assertEquals(20, row.slider.getMax());
        // The row uses the session's range, a maximum of 20, and shows the new level of 8.
        assertEquals(8, row.slider.getProgress());

        VolumeDialogBaseTest.touch(row.slider, MotionEvent.ACTION_DOWN, 6);
        VolumeDialogBaseTest.touch(row.slider, MotionEvent.ACTION_MOVE, 12);
        // A drag from x 6 to x 12 moves the slider right, and releasing it sends setVolumeTo to
        // the session.
        VolumeDialogBaseTest.touch(row.slider, MotionEvent.ACTION_UP, 12);
        idle();
        assertTrue(remoteLevel[0] > 8);
        // The session's level follows the drag above 8 and equals the slider's final progress.
        assertEquals(row.slider.getProgress(), remoteLevel[0]);
    }
}

package app.volume.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.dialog.ui.VolumeDialogBaseTest;
import app.dialog.ui.VolumeServiceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IosSkinViewTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An ios dialog built on the holder and shown as a volume key shows it. */
    private static IosSkinView shown(Application app, VolumeServiceHolder holder) {
        IosSkinView dialog = new IosSkinView(app, holder);
        dialog.windowManager = app.getSystemService(WindowManager.class);
        dialog.updateTheme(null);
        holder.callbackRegistry.callbackHandlers.put(dialog.callback, dialog.handler);
        holder.showVolume(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        shadowOf(holder.workerThread.getLooper()).idle();
        idle(500);
        return dialog;
    }

    /** A hide cut short by the thinning slider brings the dialog back, and a later timeout still closes it. */
    @Test
    public void hideCutShortByTheThinSliderStillTimesOut() {
        Application app = RuntimeEnvironment.getApplication();
        VolumeServiceHolder holder = new VolumeServiceHolder(app);
        IosSkinView dialog = shown(app, holder);

        dialog.dismiss();
        idle(100);
        dialog.setSliderThin(true, true);
        idle(500);
        assertTrue(dialog.isVisible());
        assertTrue(dialog.dialogView.isAttachedToWindow());

        idle(3500);
        assertFalse(dialog.dialogView.isAttachedToWindow());
    }

    /** An ios dialog with the expand option on and a second row, shown as a volume key shows it. */
    private static IosSkinView shownWithExpand(Application app, VolumeServiceHolder holder) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ios_expand", true)
                .putStringSet("expanded_streams", Collections.singleton("2")).commit();
        return shown(app, holder);
    }

    /**
     * With the expand option on, a key's step thins the shown slider (the dialog stays) and fades the
     * indicator out; a touch widens the slider and fades it back in.
     */
    @Test
    public void touchWidenedSliderShowsTheIndicatorAgain() {
        Application app = RuntimeEnvironment.getApplication();
        VolumeServiceHolder holder = new VolumeServiceHolder(app);
        IosSkinView dialog = shownWithExpand(app, holder);

        // Two key steps while shown: the first after the show only ends its slide-in.
        for (int level = 6; level <= 7; level++) {
            holder.setStreamVolume(AudioManager.STREAM_MUSIC, level);
            holder.showVolume(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
            shadowOf(holder.workerThread.getLooper()).idle();
            idle(500);
        }
        assertTrue(dialog.getSliderThin());
        assertTrue(dialog.isVisible());
        assertEquals(0f, dialog.getIndicator().getAlpha(), 0f);

        VolumeDialogBaseTest.touch(dialog.sliderRows.get(0).slider, MotionEvent.ACTION_DOWN, 7);
        idle(500);
        assertFalse(dialog.getSliderThin());
        assertEquals(1f, dialog.getIndicator().getAlpha(), 0f);
    }

    /** A dialog that times out expanded is shown collapsed next time, without the dimmed screen. */
    @Test
    public void timedOutExpandedShowsCollapsedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        VolumeServiceHolder holder = new VolumeServiceHolder(app);
        IosSkinView dialog = shownWithExpand(app, holder);
        dialog.getIndicator().performClick();
        idle(500);
        assertEquals(View.VISIBLE, dialog.iosDimView.getVisibility());

        shadowOf(holder.workerThread.getLooper()).idle();
        idle(7000);
        assertFalse(dialog.dialogView.isAttachedToWindow());
        holder.showVolume(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        shadowOf(holder.workerThread.getLooper()).idle();
        idle(500);
        assertFalse(dialog.isExpanded());
        assertEquals(View.GONE, dialog.iosDimView.getVisibility());
    }
}

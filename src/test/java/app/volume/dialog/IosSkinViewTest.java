package app.volume.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.view.WindowManager;

import app.dialog.ui.VolumeServiceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IosSkinViewTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A hide cut short by the thinning slider brings the dialog back, and a later timeout still closes it. */
    @Test
    public void hideCutShortByTheThinSliderStillTimesOut() {
        Application app = RuntimeEnvironment.getApplication();
        VolumeServiceHolder holder = new VolumeServiceHolder(app);
        IosSkinView dialog = new IosSkinView(app, holder);
        dialog.windowManager = app.getSystemService(WindowManager.class);
        dialog.updateTheme(null);
        holder.callbackRegistry.callbackHandlers.put(dialog.callback, dialog.handler);
        holder.showVolume(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        shadowOf(holder.workerThread.getLooper()).idle();
        idle(500);

        dialog.dismiss();
        idle(100);
        dialog.setSliderExpanded(true, true);
        idle(500);
        assertTrue(dialog.isVisible());
        assertTrue(dialog.dialogView.isAttachedToWindow());

        idle(3500);
        assertFalse(dialog.dialogView.isAttachedToWindow());
    }
}

/*
 * Runs once per skin_spec in the parameter table. It stores the prefs, sets music to 7, connects
 * the service and presses volume up. It then checks the built dialog's class, one shown row at
 * level 8, a drag to 11, three rows after expanding, and removal after the timeout. Native
 * graphics mode lets the dialog window draw into a bitmap for a screenshot. Between steps, idle
 * drains the worker looper and then advances the main looper's clock.
 */
package app.dialog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.volume.dialog.AospVolumeDialog;
import app.volume.dialog.BackButtonVolumeDialog;
import app.volume.dialog.BarVolumeDialog;
import app.volume.dialog.CosSkinView;
import app.volume.dialog.EmuiVolumePanel;
import app.volume.dialog.IosSkinView;
import app.volume.dialog.MiuiVolumeDialog;
import app.volume.dialog.OneUi3VolumeDialog;
import app.volume.dialog.OneUiHorizontalVolumeDialog;
import app.volume.dialog.OneUiVolumeDialog;
import app.volume.dialog.OreoVolumeDialog;
import app.volume.dialog.OxygenVolumeDialog;
import app.volume.dialog.ParanoidVolumeDialog;
import app.volume.dialog.RealmeVolumeDialog;
import com.welvelia.volume.AppStart;
import com.welvelia.volume.services.MAccessibilityService;
import com.welvelia.volume.volumedialog.UltraSlider;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/** Each skin_spec, through the service that builds its skin, does the volume dialog's job. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VolumeDialogBaseTest {

    /**
     * The name pattern labels each run with its skin_spec; status and nav both expect
     * BarVolumeDialog.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> skins() {
        return Arrays.asList(new Object[][] {
                {"paranoid", ParanoidVolumeDialog.class},
                {"aosp", AospVolumeDialog.class},
                {"ancient", BackButtonVolumeDialog.class},
                {"status", BarVolumeDialog.class},
                {"nav", BarVolumeDialog.class},
                {"cOS", CosSkinView.class},
                {"emui", EmuiVolumePanel.class},
                {"ios", IosSkinView.class},
                {"miui", MiuiVolumeDialog.class},
                {"one", OneUiVolumeDialog.class},
                {"one_3", OneUi3VolumeDialog.class},
                {"one_h", OneUiHorizontalVolumeDialog.class},
                {"oreo", OreoVolumeDialog.class},
                {"oxygen", OxygenVolumeDialog.class},
                {"realme", RealmeVolumeDialog.class},
        });
    }

    private final String name;
    private final Class<?> skin;

    public VolumeDialogBaseTest(String name, Class<?> skin) {
        this.name = name;
        this.skin = skin;
    }

    /** Saves the shown window as target/screens/skin-NAME.png, to look at. */
    private void screenshot(View root) throws IOException {
        // Needs a laid-out view, since createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Each run overwrites the same file for its skin, and try-with-resources closes the stream
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "skin-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle(VolumeServiceHolder holder, long millis) {
        // The worker is drained first, so messages it posts to the main looper are run by the main
        // idle below.
        shadowOf(holder.workerThread.getLooper()).idle();
        // idleFor advances the clock by millis and runs the main messages due by then; 0 runs only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int visibleRows(VolumeDialogBase dialog) {
        int n = 0;
        for (VolumeDialogBase.SliderRow row : dialog.sliderRows) {
            // Shown: the row and every parent are visible (a skin may hide rows with their parent).
            if (row.view.isShown()) n++;
        }
        return n;
    }

    /** Touches the slider where it shows level of 15, along its axis. */
    public static void touch(UltraSlider slider, int action, int level) {
        long now = SystemClock.uptimeMillis();
        // Example: on a vertical slider 300 px tall, level 8 gives y = 300 × (1 − 8/15) = 140.
        float f = level / 15f;
        float x = slider.isHorizontal() ? slider.getWidth() * f : slider.getWidth() / 2f;
        float y = slider.isHorizontal() ? slider.getHeight() / 2f : slider.getHeight() * (1 - f);
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void showsStreamRowsSetsVolumeExpandsAndTimesOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the prefs are in place before the service connects.
        // Streams 2 and 4 are STREAM_RING and STREAM_ALARM.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("skin_spec", name)
                .putStringSet("expanded_streams", new HashSet<>(Arrays.asList("2", "4")))
                .putInt("color_accent", 0xFF2196F3).putInt("color_background", 0xFF303030).commit();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Flags 0 set the level without showing any system UI or playing a sound.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

        MAccessibilityService service = AppStart.connectService();
        AppStart.press(KeyEvent.KEYCODE_VOLUME_UP);
        VolumeDialogBase dialog = service.controller.dialog;
        VolumeServiceHolder holder = service.controller.serviceHolder;

        // assertEquals on the Class requires the exact type, so a subclass of the expected skin
        // would fail.
        assertEquals(skin, dialog.getClass());
        assertTrue(dialog.isVisible());
        assertTrue(dialog.dialogView.isAttachedToWindow());
        // Before expanding, only the music row is shown.
        assertEquals(1, visibleRows(dialog));
        UltraSlider music = dialog.sliderRows.get(0).slider;
        // 8 is one step above the 7 set before the key press.
        assertEquals(8, music.getProgress());

        // Dragging the music slider from its level to 11 of 15 sets music to 11.
        touch(music, MotionEvent.ACTION_DOWN, 8);
        touch(music, MotionEvent.ACTION_MOVE, 11);
        touch(music, MotionEvent.ACTION_UP, 11);
        // Idling with 0 runs only work that is already due, which is enough for the worker to
        // apply the volume.
        idle(holder, 0);
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The expand button adds the rows of expanded_streams.
        dialog.getExpandButton().performClick();
        // Rows are counted after 500 ms of main-looper time, so rows that appear on a delay are
        // included.
        idle(holder, 500);
        // The music row plus the two expanded streams.
        assertEquals(3, visibleRows(dialog));
        screenshot(dialog.dialogView);

        // The dialog goes after its timeout (3 s by default); a skin that first collapses on it
        // (realme) goes after the next one.
        idle(holder, 7000);
        assertFalse(dialog.isVisible());
        // The detached check confirms the window was removed, not just marked hidden.
        assertFalse(dialog.dialogView.isAttachedToWindow());
    }
}

package app.volume.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.dialog.ui.OutlineClipView;
import app.dialog.ui.VolumeDialogBase;
import app.dialog.ui.VolumeServiceHolder;
import com.welvelia.volume.volumedialog.OutlineFrameClipView;
import com.welvelia.volume.volumedialog.OutlineLinearClipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Skins' own expand and collapse, and the clip views they draw in, with the default settings. */
@RunWith(RobolectricTestRunner.class)
public class SkinDialogsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final VolumeServiceHolder holder = new VolumeServiceHolder(app);

    private void idle(long millis) {
        shadowOf(holder.workerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds the dialog on the holder and shows it as a volume key does. */
    private <T extends VolumeDialogBase> T shown(T dialog) {
        dialog.windowManager = app.getSystemService(WindowManager.class);
        dialog.updateTheme(null);
        holder.callbackRegistry.callbackHandlers.put(dialog.callback, dialog.handler);
        holder.showVolume(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        idle(500);
        return dialog;
    }

    /** Lets the expanded dialog time out and shows it again: it comes back collapsed. */
    private void timeOutAndShowAgain(VolumeDialogBase dialog) {
        assertTrue(dialog.isExpanded());
        idle(7000);
        assertFalse(dialog.dialogView.isAttachedToWindow());
        holder.showVolume(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        idle(500);
        assertFalse(dialog.isExpanded());
    }

    /**
     * The status skin with its one default row expands on a downward fling of that row, and after
     * timing out expanded shows collapsed, without its buttons.
     */
    @Test
    public void barWithOneRowExpandsOnFlingAndComesBackCollapsed() {
        BarVolumeDialog dialog = shown(new BarVolumeDialog(app, holder));
        View slider = dialog.sliderRows.get(0).slider;
        long t = SystemClock.uptimeMillis();
        float x = slider.getWidth() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 40, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 80, 0));
        idle(500);
        assertEquals(View.VISIBLE, dialog.getRingerButton().getVisibility());

        timeOutAndShowAgain(dialog);
        assertEquals(View.GONE, dialog.getRingerButton().getVisibility());
    }

    /** A cOS dialog that times out expanded is shown collapsed next time, with its buttons and in place. */
    @Test
    public void cosTimedOutExpandedShowsCollapsedAgain() {
        CosSkinView dialog = shown(new CosSkinView(app, holder));
        float y = dialog.dialogView.getTranslationY();
        dialog.getExpandButton().performClick();
        idle(500);

        timeOutAndShowAgain(dialog);
        assertEquals(1f, dialog.buttonCard.getChildAt(0).getAlpha(), 0f);
        assertEquals(y, dialog.dialogView.getTranslationY(), 0f);
    }

    /** A MIUI dialog that times out expanded is shown collapsed next time, in place and without its settings entry. */
    @Test
    public void miuiTimedOutExpandedShowsCollapsedAgain() {
        MiuiVolumeDialog dialog = shown(new MiuiVolumeDialog(app, holder));
        float y = dialog.dialogView.getTranslationY();
        dialog.getExpandButton().performClick();
        idle(500);

        timeOutAndShowAgain(dialog);
        assertEquals(y, dialog.dialogView.getTranslationY(), 0f);
        assertEquals(View.GONE, dialog.settingsPanel.getVisibility());
    }

    /** Right-anchored (RTL) with no locked width, both clip views draw their child across the whole width. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clipViewsDrawRightAnchoredWithoutLockedWidth() {
        for (ViewGroup clip : new ViewGroup[] {new OutlineFrameClipView(app, null), new OutlineLinearClipView(app, null)}) {
            View child = new View(app);
            child.setBackgroundColor(Color.RED);
            clip.addView(child, new ViewGroup.LayoutParams(100, 40));
            ((OutlineClipView) clip).setDummyRtl(true);
            clip.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
            clip.layout(0, 0, 100, 40);
            Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
            clip.draw(new Canvas(bitmap));

            assertEquals(Color.RED, bitmap.getPixel(50, 20));
        }
    }
}

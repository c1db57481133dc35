/*
 * Task that writes the row slider's progress back unchanged, so whatever UltraSlider does in
 * setProgress runs again at the current value.
 */
package app.dialog.ui;

import com.welvelia.volume.volumedialog.UltraSlider;

// Re-applies the slider's current progress.
public final class SliderRefreshRunnable implements Runnable {
    public final VolumeDialogBase.SliderRow row;

    public SliderRefreshRunnable(VolumeDialogBase.SliderRow row) {
        this.row = row;
    }

    @Override
    public void run() {
        UltraSlider view = row.slider;
        view.setProgress(view.getProgress());
    }
}

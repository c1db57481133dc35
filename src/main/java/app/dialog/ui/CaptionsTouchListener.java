package app.dialog.ui;

import android.view.View;

import com.welvelia.volume.volumedialog.CaptionsToggleImageButton;

// Command that toggles the captions button and returns its result.
public final class CaptionsTouchListener implements f.h.j.v.d {
    public final CaptionsToggleImageButton button;

    public CaptionsTouchListener(CaptionsToggleImageButton button) {
        this.button = button;
    }

    /**
     * Whether the command counts as handled comes straight from toggleCaptions.
     */
    @Override
    public final boolean a(View v, f.h.j.v.d.a_2 arguments) {
        return button.toggleCaptions();
    }
}

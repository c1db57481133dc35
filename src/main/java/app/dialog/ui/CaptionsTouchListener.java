package app.dialog.ui;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.welvelia.volume.volumedialog.CaptionsToggleImageButton;

// Command that toggles the captions button and returns its result.
public final class CaptionsTouchListener implements AccessibilityViewCommand {
    public final CaptionsToggleImageButton button;

    public CaptionsTouchListener(CaptionsToggleImageButton button) {
        this.button = button;
    }

    /**
     * Whether the command counts as handled comes straight from toggleCaptions.
     */
    @Override
    public final boolean perform(View v, AccessibilityViewCommand.CommandArguments arguments) {
        return button.toggleCaptions();
    }
}

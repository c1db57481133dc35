/*
 * Accessibility action that toggles captions on the given button. perform ignores the view and the
 * arguments and reports the button's toggleCaptions result as whether the action was handled.
 */
package app.dialog.ui;

import android.view.View;

import com.welvelia.volume.volumedialog.CaptionsToggleImageButton;
import androidx.core.view.accessibility.AccessibilityViewCommand;

// Command that toggles the captions button and returns its result.
public final class CaptionsClickCommand implements AccessibilityViewCommand {
    public final CaptionsToggleImageButton button;

    public CaptionsClickCommand(CaptionsToggleImageButton button) {
        this.button = button;
    }

    @Override
    public final boolean perform(View v, AccessibilityViewCommand.CommandArguments arguments) {
        return button.toggleCaptions();
    }
}

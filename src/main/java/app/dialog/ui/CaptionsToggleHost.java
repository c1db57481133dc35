package app.dialog.ui;

import com.welvelia.volume.volumedialog.CaptionsToggleImageButton;

/**
 * The captions button's listener: it names the dialog the button toggles captions through.
 */
public class CaptionsToggleHost implements CaptionsToggleImageButton.CaptionsToggleListener {
    public final VolumeDialogBase dialog;

    public CaptionsToggleHost(VolumeDialogBase dialog) {
        this.dialog = dialog;
    }
}

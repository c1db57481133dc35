/*
 * Keeps a CheckedButtonPreference in step with its MaterialButton: each real change of the
 * button's checked state is stored, offered to the change listener, and applied only if the
 * listener accepts it.
 */
package app.settings.ui;

import com.google.android.material.button.MaterialButton;
import com.welvelia.volume.app.CheckedButtonPreference;

public final class ButtonCheckedListener implements MaterialButton.OnCheckedChangeListener {

    public final CheckedButtonPreference preference;

    public ButtonCheckedListener(CheckedButtonPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onCheckedChanged(MaterialButton button, boolean isChecked) {
        // Callbacks that carry the value already stored are ignored. The new value is written to
        // checkedState before the listener is consulted, so it stays there even when the listener
        // rejects it.
        if (preference.checkedState != isChecked) {
            preference.checkedState = isChecked;
            if (preference.callChangeListener(isChecked)) {
                preference.applyChecked(isChecked);
            }
        }
    }
}

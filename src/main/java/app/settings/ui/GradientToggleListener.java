/*
 * Saves a gradient or wave switch under "use_gradient" or "use_wave", chosen by useGradient. For
 * the gradient switch it also updates the group and has it refresh which controls are enabled. It
 * passes along whether the right-side button of the group's toggle is checked.
 */
package app.settings.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.app.ColorsTogglePreferenceGroup;

public class GradientToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ColorsTogglePreferenceGroup group;
    public final SharedPreferences preferences;
    public final boolean useGradient;
    public GradientToggleListener(ColorsTogglePreferenceGroup group, SharedPreferences preferences, boolean useGradient) {
        this.group = group;
        this.preferences = preferences;
        this.useGradient = useGradient;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        preferences.edit().putBoolean(useGradient ? "use_gradient" : "use_wave", isChecked).apply();
        if (useGradient) {
            // Flips the field rather than copying isChecked, so it matches the switch only if the
            // two started equal.
            group.useGradient = !group.useGradient;
            group.updateEnabledState(group.toggleGroup.getCheckedButtonId() == R.id.button_right_side);
        }
    }
}

/*
 * Handles a switch for either the gradient or the wave animation setting, chosen by
 * animateGradient. It saves the new state to preferences unless this is the gradient switch and
 * group.settingsFlag is false. In that case it closes the bottom sheet and offers a try-or-upgrade
 * alert instead. The listener keeps no state beyond what it is given at construction.
 */
package app.settings.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.app.ColorsTogglePreferenceGroup;

import java.util.Objects;

import unnamed.DialogActionListener;

public class AnimateToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * True makes this the gradient switch, written to "animate_gradient"; false makes it the wave
     * switch, written to "animate_wave".
     */
    public final boolean animateGradient;
    public final ColorsTogglePreferenceGroup group;
    public final BottomSheetDialog dialog;
    public final SharedPreferences preferences;
    public AnimateToggleListener(ColorsTogglePreferenceGroup group, boolean animateGradient, BottomSheetDialog bottomSheetDialog, SharedPreferences sp) {
        this.group = group;
        this.animateGradient = animateGradient;
        dialog = bottomSheetDialog;
        preferences = sp;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The wave switch always saves; the gradient switch saves only when group.settingsFlag is
        // set.
        if (!animateGradient || group.settingsFlag) {
            preferences.edit().putBoolean(animateGradient ? "animate_gradient" : "animate_wave", isChecked).apply();
        } else {
            // The sheet is cancelled before the alert is built, so the alert is not shown over it.
            dialog.cancel();
            Activity settingsActivity = ColorsTogglePreferenceGroup.findSettingsActivity(button.getContext());
            // Throws NullPointerException if no settings activity can be found from the button's
            // context.
            Objects.requireNonNull(settingsActivity);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(settingsActivity);
            String title = settingsActivity.getString(R.string.title_skin_try) + " "
                    + settingsActivity.getString(R.string.title_animate_gradient);
            builder.setTitle(title);
            builder.setMessage(R.string.try_feature_desc);
            // Both buttons use DialogActionListener, told apart by the first argument, 0 for the
            // try button and 1 for the upgrade button.
            builder.setPositiveButton(R.string.title_skin_try, new DialogActionListener(0, settingsActivity));
            DialogActionListener upgradeListener = new DialogActionListener(1, settingsActivity);
            builder.setNegativeButton(R.string.title_upgrade, upgradeListener);
            builder.show();
        }
    }
}

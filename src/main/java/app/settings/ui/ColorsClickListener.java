/*
 * On click, looks up the settings activity from the clicked view's context and opens its upgrade
 * bottom sheet.
 */
package app.settings.ui;

import android.view.View;

import com.welvelia.volume.app.ColorsTogglePreferenceGroup;

public class ColorsClickListener implements View.OnClickListener {
    public ColorsClickListener(ColorsTogglePreferenceGroup group) {}

    @Override
    public void onClick(View v) {
        ColorsTogglePreferenceGroup.findSettingsActivity(v.getContext()).showUpgradeDialog();
    }
}

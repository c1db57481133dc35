package com.welvelia.volume.app;

import android.content.SharedPreferences;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ControllerSideListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final SharedPreferences preferences;

    public ControllerSideListener(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Only calls with isChecked true write. checkedId is then stored as "controller_side", and
        // calls with isChecked false never overwrite it.
        if (isChecked) {
            this.preferences.edit().putInt("controller_side", checkedId).apply();
        }

    }
}

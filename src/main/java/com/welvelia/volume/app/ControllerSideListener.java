package com.welvelia.volume.app;

import android.content.SharedPreferences;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ControllerSideListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final SharedPreferences preferences;

    public ControllerSideListener(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int i, boolean z) {
        // Only calls with z true write. i is then stored as "controller_side", and calls with z
        // false never overwrite it.
        if (z) {
            this.preferences.edit().putInt("controller_side", i).apply();
        }

    }
}

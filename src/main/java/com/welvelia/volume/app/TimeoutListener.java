/*
 * Writes the timeout slider's value under timeout only when a touch drag ends, never while the
 * thumb moves.
 */
package com.welvelia.volume.app;

import android.content.SharedPreferences;

import com.google.android.material.slider.Slider;

/** The slider shows seconds; the pref holds milliseconds. */
public final class TimeoutListener implements Slider.OnSliderTouchListener {
    public final SharedPreferences preferences;

    public TimeoutListener(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {
    }

    @Override
    public void onStopTrackingTouch(Slider slider) {
        // Scaling before the cast keeps fractions: 2.5 s becomes 2500 ms, where casting first
        // would give 2000.
        preferences.edit().putInt("timeout", (int) (slider.getValue() * 1000)).apply();
    }
}

/*
 * Saves the slider's value under slider_height when a drag ends; the skins screen writes the same
 * key with a skin's default.
 */
package com.welvelia.volume.app;

import android.content.SharedPreferences;

import com.google.android.material.slider.Slider;

public final class SliderHeightListener implements Slider.OnSliderTouchListener {
    public final SharedPreferences preferences;

    public SliderHeightListener(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {
    }

    @Override
    public void onStopTrackingTouch(Slider slider) {
        // The cast truncates toward zero, so 40.9 becomes 40.
        preferences.edit().putInt("slider_height", (int) slider.getValue()).apply();
    }
}

/*
 * Saves each wave-frequency slider value to shared preferences under wave_frequency.
 */
package app.settings.ui;

import android.content.SharedPreferences;

import com.google.android.material.slider.Slider;
import com.welvelia.volume.app.ColorsTogglePreferenceGroup;

public class WaveFrequencyListener implements Slider.OnChangeListener {
    public final SharedPreferences preferences;
    public WaveFrequencyListener(ColorsTogglePreferenceGroup group, SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        // The cast truncates toward zero, so 3.7 is stored as 3; fromUser is not checked, so
        // values set from code are saved as well.
        preferences.edit().putInt("wave_frequency", (int) value).apply();
    }
}

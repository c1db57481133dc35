/*
 * Saves the wave count slider under "wave_number" as an int; the cast truncates, so 4.7 is stored
 * as 4. Every change, from the user or from code, writes asynchronously.
 */
package app.settings.ui;

import android.content.SharedPreferences;

import com.google.android.material.slider.Slider;
import com.welvelia.volume.app.ColorsTogglePreferenceGroup;

public class WaveNumberSliderListener implements Slider.OnChangeListener {
    public final SharedPreferences preferences;
    public WaveNumberSliderListener(ColorsTogglePreferenceGroup group, SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        preferences.edit().putInt("wave_number", (int) value).apply();
    }
}

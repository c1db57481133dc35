/*
 * Fills the settings screen's preference list from the settings_preferences XML resource.
 */
package app.settings.ui;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.logic.ultravolumepro.R;

/** The preference list of the settings screen. */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A non-null rootKey makes the list start at the nested screen with that key.
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);
    }
}

/*
 * When the colors dialog is cancelled, removes the group's preferenceListener from the
 * SharedPreferences it was registered on.
 */
package app.settings.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.welvelia.volume.app.ColorsTogglePreferenceGroup;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final ColorsTogglePreferenceGroup preferenceGroup;
    public final SharedPreferences preferences;

    public DialogCancelListener(ColorsTogglePreferenceGroup preferenceGroup, SharedPreferences preferences) {
        this.preferenceGroup = preferenceGroup;
        this.preferences = preferences;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The exact listener object registered on dialog open must be passed here, or it stays
        // registered.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceGroup.preferenceListener);
    }
}

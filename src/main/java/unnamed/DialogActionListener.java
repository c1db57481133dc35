package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import app.settings.ui.UpgradeActivity;

import com.welvelia.volume.app.SettingsActivity;

/**
 * The buttons of the premium-feature alert. Mode 1 opens the upgrade sheet. Mode 0 ("Try") turns
 * the animated gradient on while the settings screen stays open: its onPause turns it off again.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public DialogActionListener(int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 1) {
            ((UpgradeActivity) activity).showUpgradeDialog();
        } else {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("animate_gradient", true).apply();
            ((SettingsActivity) activity).gradientAnimating = true;
        }
    }
}

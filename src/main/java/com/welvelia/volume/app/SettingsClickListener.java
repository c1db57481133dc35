/*
 * Routes clicks by mode for a SettingsActivity target. Mode 0 closes the activity with its exit
 * transition. Mode 1 visits each SettingsFragment in the activity's fragment manager and clicks
 * its "expanded_streams" preference.
 */
package com.welvelia.volume.app;

import app.settings.ui.SettingsFragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * It is cast to SettingsActivity on every click, so modes 0 and 1 need a SettingsActivity
     * here.
     */
    public final Object target;

    public SettingsClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        if (i != 0) {
            if (i == 1) {
                try {
                    for (Fragment fragment : ((SettingsActivity) this.target).getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof SettingsFragment) {
                            Preference preference = ((SettingsFragment) fragment).findPreference("expanded_streams");
                            // A missing preference makes checkNotNull throw; the catch below
                            // swallows it, so the click then does nothing.
                            Intrinsics.checkNotNull(preference);
                            preference.performClick();
                        }
                    }
                } catch (Throwable th) {
                    // Failures while opening the streams preference are ignored.
                }
            } else {
                throw null;
            }
        } else {
            ((SettingsActivity) this.target).finishAfterTransition();
        }

    }
}

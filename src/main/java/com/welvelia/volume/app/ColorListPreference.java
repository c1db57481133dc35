package com.welvelia.volume.app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A colour picked from a list (entryValues are "#AARRGGBB"), kept as the int colour that the
 * service reads.
 */
public class ColorListPreference extends ListPreference {

    public ColorListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        return persistInt(Color.parseColor(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.format("#%08X", getPersistedInt(0));
    }
}

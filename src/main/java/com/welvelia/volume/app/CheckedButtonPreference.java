/*
 * A preference shown as a single checkable MaterialButton that takes its title and icon from the
 * preference; its checked state starts from the stored boolean and is cached in checkedState
 * across rebinds.
 */
package com.welvelia.volume.app;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.settings.ui.ButtonCheckedListener;

import com.google.android.material.button.MaterialButton;
import com.logic.ultravolumepro.R;

public class CheckedButtonPreference extends Preference {
    /**
     * Null until the first bind; after that it wins over the persisted value.
     */
    public Boolean checkedState;

    public CheckedButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.checked_button_pref);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        MaterialButton button = (MaterialButton) holder.itemView;
        button.setText(getTitle());
        button.setIcon(getIcon());
        // A recycled button drops the listener of the preference it showed before.
        button.clearOnCheckedChangeListeners();
        button.setChecked(checkedState != null ? checkedState : getPersistedBoolean(false));
        checkedState = button.isChecked();
        button.addOnCheckedChangeListener(new ButtonCheckedListener(this));
    }

    public void applyChecked(boolean checked) {
        // Only stores the value; checkedState is not changed here.
        persistBoolean(checked);
    }
}

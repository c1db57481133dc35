package com.welvelia.volume.app;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.settings.ui.ButtonCheckedListener;

import com.google.android.material.button.MaterialButton;
import com.logic.ultravolumepro.R;

import f.b.d.a.a_2;
import f.p.l;

/**
 * Preference shown as a checkable MaterialButton. checkedState caches the button state across
 * rebinds.
 */
public class CheckedButtonPreference extends Preference {
    public Boolean checkedState;

    public CheckedButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        H = R.layout.checked_button_pref;
    }

    @Override
    public void s(l holder) {
        super.s(holder);
        MaterialButton button = (MaterialButton) holder.a_5;
        button.setText(j);
        if (m == null && l_2 != 0) {
            m = a_2.b(c_3, l_2);
        }
        button.setIcon(m);
        // On the first bind checkedState is null, so the fallback call supplies the state. Later
        // binds reuse the cached value.
        button.setChecked(checkedState != null ? checkedState : e(false));
        checkedState = button.isChecked();
        button.f_4.add(new ButtonCheckedListener(this));
    }
}

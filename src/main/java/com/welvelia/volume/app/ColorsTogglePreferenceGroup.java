/*
 * A preference group that shows a day/night toggle above its colour preferences and makes visible
 * only the colours of the selected side. The toggle row is collapsed to zero height when automatic
 * dark mode is off, and it animates open or closed when that setting changes; groupHeight carries
 * the height between binds and animations. Two extra buttons mirror the use_gradient and use_wave
 * flags through syncButtonState, which needs a bound view before it can run.
 */
package com.welvelia.volume.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import app.gdpr.check.AppUtils;
import app.settings.ui.ColorsToggleClickListener;
import app.settings.ui.HeightAnimatorListener;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.logic.ultravolumepro.R;

public class ColorsTogglePreferenceGroup extends PreferenceGroup {

    public MaterialButtonToggleGroup toggleGroup;
    public ViewGroup toggleContainer;
    public boolean useGradient;
    /**
     * -3 means the height is not known yet, 0 means collapsed at creation, and a positive value is
     * the expanded height used as the animation end point.
     */
    public int groupHeight = -3;

    /**
     * Forwards every preference change; syncButtonState ignores keys other than its two flags.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            syncButtonState(sp, key);
        }
    };
    public boolean settingsFlag;

    /**
     * Unlike the two-argument constructor, this one sets no layout and reads no stored flags, so
     * the fields keep their declared defaults.
     */
    public ColorsTogglePreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ColorsTogglePreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.color_toggle_group_layout);
        // This is the default shared-preferences file name, the same file the bind code reads
        // through getDefaultSharedPreferences.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        useGradient = sp.getBoolean("use_gradient", false);
        // auto_dark_mode defaults to on from API 26; when it is off, groupHeight 0 marks the row
        // to be measured and collapsed at bind.
        if(!sp.getBoolean("auto_dark_mode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            groupHeight = 0;
        }
        settingsFlag = findSettingsActivity(getContext()).initialized;
    }

    public ColorsTogglePreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overridden with an empty body, so taps on the group row itself do nothing.
     */
    @Override
    public void performClick(View view) {

    }

    /**
     * Looks at the context and at most one base context; anything wrapped more deeply gives null.
     */
    public static SettingsActivity findSettingsActivity(Context context) {
        if(context instanceof SettingsActivity) {
            return (SettingsActivity) context;
        } else if(context instanceof ContextWrapper) {
            Context parent = ((ContextWrapper) context).getBaseContext();
            if(parent instanceof SettingsActivity) return (SettingsActivity) parent;
        }
        return null;
    }

    public final void updateEnabledState(boolean night) {
        // Index 0 is skipped, so preference i sits in row i-1; rows 0 to 2 are day colours and
        // later rows are night colours. Example: with night false and useGradient false, a day key
        // ending in "2" is hidden and all night keys are hidden.
        for (int i = 1; i < getPreferenceCount(); i++) {
            Preference preference = getPreference(i);
            int row = (i - 1);
            if (row < 3) {
                if (preference.getKey().endsWith("2")) {
                    preference.setVisible(!night && useGradient);
                } else {
                    preference.setVisible(!night);
                }
            } else {
                if (preference.getKey().endsWith("2")) {
                    preference.setVisible(night && useGradient);
                } else {
                    preference.setVisible(night);
                }
            }
        }
    }

    public final void syncButtonState(SharedPreferences sharedPreferences, String key) {
        MaterialButton newButton = null;
        if (key.equals("use_gradient")) {
            newButton = toggleContainer.findViewById(R.id.button_left_side1);
        } else if(key.equals("use_wave")) {
            newButton = toggleContainer.findViewById(R.id.button_right_side1);
        }
        if(newButton != null) {
            // The button is made checkable only to show the stored flag, then locked again so a
            // tap cannot flip the shown state.
            newButton.setCheckable(true);
            newButton.setChecked(sharedPreferences.getBoolean(key, false));
            newButton.setCheckable(false);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(false);
        // Setup runs once a view. Later binds of the same view return here; a new view (the list
        // rebinds to another holder) is set up again.
        if(toggleGroup == holder.itemView.findViewById(R.id.toggleButton)) return;
        // This listener is attached to the auto_dark_mode preference looked up within this group,
        // and it animates the toggle row.
        findPreference("auto_dark_mode").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean autoDarkDisabled = !(Boolean)newValue;
                if(groupHeight == -3) {
                    // remember the laid-out height before animating it
                    groupHeight = toggleGroup.getHeight();
                }
                // Example: with groupHeight 120, turning auto dark mode off animates 120 to 0 and
                // turning it on animates 0 to 120.
                ValueAnimator va = autoDarkDisabled ? ValueAnimator.ofInt(groupHeight, 0) : ValueAnimator.ofInt(0, groupHeight);
                va.addUpdateListener(new HeightAnimatorListener(ColorsTogglePreferenceGroup.this));
                va.start();
                if(autoDarkDisabled) {
                    // With auto dark mode off, the day side is selected, which also shows the day
                    // colours.
                    toggleGroup.check(R.id.button_left_side);
                } else {
                    toggleGroup.check(AppUtils.isNightMode(getContext().getResources()) ? R.id.button_right_side : R.id.button_left_side);
                }
                // Returning true lets the new value be saved.
                return true;
            }
        });
        toggleGroup = holder.itemView.findViewById(R.id.toggleButton);
        boolean autoDarkMode = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("auto_dark_mode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        // When collapsed at creation or since (auto dark mode off), the natural height is measured
        // for later expansion before the height is forced to 0.
        if(groupHeight == 0 || !autoDarkMode) {
            // Unspecified measure specs give the row's natural height.
            toggleGroup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            groupHeight = toggleGroup.getMeasuredHeight();
            toggleGroup.getLayoutParams().height = 0;
        }
        toggleContainer = holder.itemView.findViewById(R.id.toggleButton1);

        ColorsToggleClickListener clickListener = new ColorsToggleClickListener(this);

        toggleContainer.findViewById(R.id.button_left_side1).setOnClickListener(
                clickListener);
        toggleContainer.findViewById(R.id.button_right_side1).setOnClickListener(
                clickListener);

        SharedPreferences sp = getSharedPreferences();
        syncButtonState(sp, "use_gradient");
        syncButtonState(sp, "use_wave");

        // Exactly one side stays checked, so the checked listener always has a side to show.
        toggleGroup.setSingleSelection(true);
        toggleGroup.setSelectionRequired(true);
        toggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    updateEnabledState(checkedId == R.id.button_right_side);
                }
            }
        });

        // The check comes after the listener is added, so the first selection also sets which
        // colour preferences are visible.
        toggleGroup.check(autoDarkMode && AppUtils.isNightMode(getContext().getResources()) ?
                R.id.button_right_side : R.id.button_left_side);
    }
}

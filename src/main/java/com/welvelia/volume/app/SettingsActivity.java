/*
 * Builds the settings screen. onCreate loads the default shared preferences once, sets the
 * controller-side toggle group and three sliders from them, and attaches listeners that write
 * changes back. Light skins lock the side toggle and the offset and height sliders. The preference
 * list itself is a SettingsFragment placed in prefs_container, and the dialog button opens its
 * expanded-streams entry through SettingsClickListener. Views fetched through findCachedView are
 * looked up once and then reused.
 */
package com.welvelia.volume.app;

import app.dialog.ui.VolumeThemeManager;
import app.gdpr.check.AppUtils;
import app.settings.ui.AdHelper;
import app.settings.ui.SettingsFragment;
import app.settings.ui.SettingsNativeAdListener;
import app.settings.ui.UpgradeActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.MathUtils;
import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;
import com.logic.ultravolumepro.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class SettingsActivity extends UpgradeActivity {
    /**
     * Maps view ids to views for findCachedView; it is created on the first lookup.
     */
    public HashMap viewCache;
    /**
     * While true, onPause turns the "animate_gradient" preference off.
     */
    public boolean gradientAnimating;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        AppUtils.setSystemBarsColor(this);
        findViewById(R.id.close_icon).setOnClickListener(new SettingsClickListener(0, this));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        MaterialButtonToggleGroup materialButtonToggleGroup = findViewById(R.id.toggleButton);
        // With single selection and selection required, the user can't uncheck the current side,
        // only switch it.
        materialButtonToggleGroup.setSingleSelection(true);
        materialButtonToggleGroup.setSelectionRequired(true);
        // The saved side is checked before the listener is added, so restoring it doesn't write it
        // back to the preferences.
        materialButtonToggleGroup.check(sharedPreferences.getInt("controller_side", 0));
        materialButtonToggleGroup.addOnButtonCheckedListener(new ControllerSideListener(sharedPreferences));

        Slider slider = findViewById(R.id.slider_control_offset);
        // Stored values are clamped into the slider's valueFrom..valueTo before setValue, because
        // a Material Slider rejects a value outside its range.
        slider.setValue(MathUtils.constrain((float)
                sharedPreferences.getInt("controller_offset", 0), slider.getValueFrom(), slider.getValueTo()));
        slider.addOnSliderTouchListener(new ControllerOffsetListener(sharedPreferences));

        Slider heightSlider = findViewById(R.id.slider_control_height);
        heightSlider.setValue(MathUtils.constrain((float)
                sharedPreferences.getInt("slider_height", 0), heightSlider.getValueFrom(), heightSlider.getValueTo()));
        heightSlider.addOnSliderTouchListener(new SliderHeightListener(sharedPreferences));

        Slider timeoutSlider = findViewById(R.id.slider_control_timeout);
        // The timeout is stored in milliseconds but shown in seconds: the default 3000 becomes 3.0
        // on the slider.
        timeoutSlider.setValue(MathUtils.constrain((float)
                sharedPreferences.getInt("timeout", 3000) / 1000.0f, timeoutSlider.getValueFrom(), timeoutSlider.getValueTo()));
        timeoutSlider.addOnSliderTouchListener(new TimeoutListener(sharedPreferences));
        // The timeout slider stays enabled even for a light skin.
        if (VolumeThemeManager.isLightSkin(sharedPreferences.getString("skin_spec", null))) {
            int childCount = materialButtonToggleGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = materialButtonToggleGroup.getChildAt(i);
                Intrinsics.checkNotNullExpressionValue(childAt, "getChildAt(index)");
                childAt.setEnabled(false);
            }
            slider.setEnabled(false);
            heightSlider.setEnabled(false);
        }

        // Mode 1 makes the click open the fragment's "expanded_streams" preference.
        findCachedView(R.id.dialog_button).setOnClickListener(new SettingsClickListener(1, this));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.prefs_container, new SettingsFragment());
        transaction.commit();

        // initialized comes from UpgradeActivity; the native ad is requested only while it is
        // false.
        if (!initialized) {
            AdHelper.loadNativeAd(this, new SettingsNativeAdListener(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gradientAnimating) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            defaultSharedPreferences.edit().putBoolean("animate_gradient", false).apply();
        }
    }

    @Override
    public void showProSuccessDialog() {
        super.showProSuccessDialog();
        // Recreating runs onCreate again, so the whole screen is rebuilt after the pro dialog.
        recreate();
    }

    /**
     * The first call for an id uses findViewById and stores the result; later calls return the
     * stored view from viewCache.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

}

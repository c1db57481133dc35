/*
 * Opens a bottom-sheet settings dialog when a colors button is clicked. The left-side button gets
 * gradient options and any other button gets wave options. Each control starts from
 * SharedPreferences or the group's fields and gets a listener that writes changes back. When
 * settingsFlag is false, premium icons are shown and the wave frequency slider is locked behind a
 * click handler. The group's preferenceListener is registered while the dialog is open, and
 * DialogCancelListener unregisters it when the dialog is cancelled.
 */
package app.settings.ui;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gdpr.check.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.logic.ultravolumepro.R;
import com.welvelia.volume.app.ColorsTogglePreferenceGroup;

public final class ColorsToggleClickListener implements View.OnClickListener {

    public final ColorsTogglePreferenceGroup preferenceGroup;

    public ColorsToggleClickListener(ColorsTogglePreferenceGroup preferenceGroup) {
        this.preferenceGroup = preferenceGroup;
    }

    @Override
    public final void onClick(View v) {
        ColorsTogglePreferenceGroup prefGroup = preferenceGroup;
        ViewGroup container = prefGroup.toggleContainer;
        MaterialButton button = (MaterialButton) v;
        // A theme id of 0 lets the dialog resolve its theme from the context.
        BottomSheetDialog dialog = new BottomSheetDialog(container.getContext(), 0);
        // Only this exact id picks the gradient branch; every other button id is treated as the
        // wave button.
        boolean leftSide = button.getId() == R.id.button_left_side1;
        SharedPreferences sharedPreferences = prefGroup.getSharedPreferences();
        // The container supplies layout params but the view is not attached; setContentView
        // attaches it near the end.
        ViewGroup view = (ViewGroup) (LayoutInflater.from(container.getContext())
                .inflate(R.layout.dialog_pref_layout, container, false));

        // Children are read by position: 0 is the main switch, 1 the animation row, and 2 to 5 the
        // wave slider rows. Reordering dialog_pref_layout breaks these casts.
        SwitchMaterial switchView = (SwitchMaterial) view.getChildAt(0);
        switchView.setText(button.getText());
        // The button's start drawable is reused so the switch shows the same icon. The other three
        // sides are cleared.
        switchView.setCompoundDrawablesRelative(button.getCompoundDrawablesRelative()[0],
                null, null, null);
        // The gradient state comes from the group's in-memory useGradient field. The wave state
        // comes from the stored "use_wave" flag, which defaults to false.
        switchView.setChecked(leftSide ? prefGroup.useGradient :
                sharedPreferences.getBoolean("use_wave", false));
        switchView.setOnCheckedChangeListener(new GradientToggleListener(prefGroup,
                sharedPreferences, leftSide));

        // When settingsFlag is true this is null, so the later icon setters clear any icon instead
        // of showing one.
        Drawable premiumIcon = prefGroup.settingsFlag ? null :
                container.getContext().getDrawable(R.drawable.ic_premium);

        ViewGroup animationRow = (ViewGroup) view.getChildAt(1);
        SwitchMaterial animationToggle = (SwitchMaterial) animationRow.getChildAt(1);
        animationToggle.setText(leftSide ? R.string.title_animate_gradient : R.string.title_animate_wave);
        // The defaults differ by side: "animate_gradient" falls back to false and "animate_wave"
        // falls back to true.
        animationToggle.setChecked(sharedPreferences.getBoolean(leftSide ? "animate_gradient"
                : "animate_wave", !leftSide));
        animationToggle.setOnCheckedChangeListener(new AnimateToggleListener(prefGroup, leftSide,
                dialog, sharedPreferences));

        // On the gradient side without settingsFlag, the premium icon in row child 0 is revealed
        // and the toggle is padded at the start to make room for it.
        if (leftSide && !prefGroup.settingsFlag) {
            animationRow.getChildAt(0).setVisibility(View.VISIBLE);
            animationToggle.setPaddingRelative(container.getResources().getDimensionPixelOffset(R.dimen.volume_dialog_width_emui),
                    0, animationToggle.getPaddingEnd(), 0);
            ((ImageView) animationRow.getChildAt(0)).setImageDrawable(premiumIcon);
        }

        // Rows 2 to 5 are made visible only for the wave button. The gradient dialog leaves them
        // as inflated.
        if (!leftSide) {
            ViewGroup numberRow = (ViewGroup) view.getChildAt(2);
            numberRow.setVisibility(View.VISIBLE);
            Slider numberSlider = (Slider) numberRow.getChildAt(1);
            // Each slider gets its stored value before its listener is added, so loading the value
            // does not trigger a write back. The defaults are 3 waves, 3.5 height, 8 frequency and
            // 5 speed.
            numberSlider.setValue(sharedPreferences.getInt("wave_number", 3));
            WaveNumberSliderListener waveNumberListener = new WaveNumberSliderListener(prefGroup,
                    sharedPreferences);
            numberSlider.addOnChangeListener(waveNumberListener);

            ViewGroup heightRow = (ViewGroup) view.getChildAt(3);
            heightRow.setVisibility(View.VISIBLE);
            Slider heightSlider = (Slider) heightRow.getChildAt(1);
            // Height is stored as a float, while the other three wave values are ints.
            heightSlider.setValue(sharedPreferences.getFloat("wave_height", 3.5f));
            WaveHeightSliderListener waveHeightListener = new WaveHeightSliderListener(prefGroup,
                    sharedPreferences);
            heightSlider.addOnChangeListener(waveHeightListener);

            ViewGroup frequencyRow = (ViewGroup) view.getChildAt(4);
            frequencyRow.setVisibility(View.VISIBLE);
            Slider frequencySlider = (Slider) frequencyRow.getChildAt(1);
            frequencySlider.setValue(sharedPreferences.getInt("wave_frequency", 8));

            // Without settingsFlag, the frequency slider is disabled. Its whole row becomes a
            // clickable target that hands off to ColorsClickListener.
            if (!prefGroup.settingsFlag) {
                ((TextView) frequencyRow.getChildAt(0)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        premiumIcon, null, null, null);
                frequencySlider.setEnabled(false);

                // View.setForeground exists only from API 23, so older devices get no ripple.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    frequencyRow.setForeground(frequencyRow.getContext().getDrawable(R.drawable.rounded_ripple));
                }

                frequencyRow.setOnClickListener(new ColorsClickListener(prefGroup));
            } else {
                WaveFrequencyListener frequencyListener = new WaveFrequencyListener(prefGroup,
                        sharedPreferences);
                frequencySlider.addOnChangeListener(frequencyListener);
            }

            ViewGroup speedRow = (ViewGroup) view.getChildAt(5);
            speedRow.setVisibility(View.VISIBLE);
            Slider speedSlider = (Slider) speedRow.getChildAt(1);
            speedSlider.setValue(sharedPreferences.getInt("wave_speed", 5));
            WaveSpeedListener waveSpeedListener = new WaveSpeedListener(prefGroup,
                    sharedPreferences);
            speedSlider.addOnChangeListener(waveSpeedListener);

            // The skin falls back to "paranoid" when unset. Only the six skins listed below skip
            // the "waves not supported" tip.
            String currentSkin = AppUtils.getPrefString(prefGroup.getContext(), "skin_spec", "paranoid");
            boolean supportsWaves = currentSkin.equals("paranoid") || currentSkin.equals("miui")
                    || currentSkin.equals("cOS") || currentSkin.equals("status")
                    || currentSkin.equals("ios") || currentSkin.equals("one_3");

            if (!supportsWaves) {
                // The inflater is wrapped in AppTheme_Blacklist so the tip picks up that style.
                // Alpha and visibility are forced on so the tip shows at once.
                ViewGroup tipsGroup = (ViewGroup) LayoutInflater.from(new ContextThemeWrapper(prefGroup.getContext(),
                                R.style.AppTheme_Blacklist)).inflate(R.layout.expanding_tip_item,
                        view, false);
                tipsGroup.setAlpha(1.0f);
                tipsGroup.setVisibility(View.VISIBLE);
                int padding = tipsGroup.getResources().getDimensionPixelOffset(R.dimen.dialog_prefs_text_padding);
                tipsGroup.setPadding(padding, 0, padding, 0);
                ((TextView)tipsGroup.getChildAt(1)).setText(R.string.title_wave_not_supported);
                tipsGroup.findViewById(R.id.confirm_button).setOnClickListener(
                        new WaveSkinClickListener(prefGroup, dialog, sharedPreferences));
                // The tip goes in at index 1, just after the main switch. The rows were already
                // fetched by index, so this shift does not affect them.
                view.addView(tipsGroup, 1);
            }
        }

        // The listener must be registered before show so that changes made in the dialog reach the
        // group.
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefGroup.preferenceListener);
        dialog.setOnCancelListener(new DialogCancelListener(prefGroup, sharedPreferences));
        dialog.setContentView(view);
        // A dismiss now slides the sheet away with its animation.
        dialog.setDismissWithAnimation(true);
        dialog.show();
    }
}

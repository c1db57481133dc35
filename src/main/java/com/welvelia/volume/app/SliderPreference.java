/*
 * Shows an integer setting with a Material Slider and reads its range, step and key adjustability
 * from the SeekBarPreference attributes. setValueInternal clamps each value to minValue..maxValue,
 * truncates it to int and persists it. Slider movement reaches it through syncValueFromSlider,
 * which lets the preference change listener veto the change. During a drag no changes are written;
 * the value is synced once on release. Key presses on the list row go to the bound slider, and the
 * value and range are kept in saved state when the preference is not persistent.
 */
package com.welvelia.volume.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.slider.Slider;

import com.logic.ultravolumepro.R;

public class SliderPreference extends Preference {
    /**
     * Bound in onBindViewHolder; null before the first bind or when the layout has no seekbar
     * view.
     */
    public Slider slider;
    public int value;
    public int minValue;
    public int maxValue;
    public int stepSize;
    public boolean keyAdjustEnabled;
    /**
     * True from the start to the end of a touch drag, so values passed through mid-drag are never
     * persisted.
     */
    public boolean tracking;
    public Slider.OnChangeListener sliderChangeListener = new Slider.OnChangeListener() {
        @Override
        public void onValueChange(Slider changedSlider, float newValue, boolean fromUser) {
            // Changes from the user that come outside a drag, such as key presses, sync at once;
            // drag changes wait for onStopTrackingTouch.
            if (fromUser && !tracking) {
                syncValueFromSlider(changedSlider);
            }
        }
    };
    public Slider.OnSliderTouchListener sliderTouchListener = new Slider.OnSliderTouchListener() {

        @Override
        public void onStartTrackingTouch(Slider o) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(Slider touchedSlider) {
            tracking = false;
            // The float slider value is compared with the int value, so releasing at the starting
            // value writes nothing.
            if (touchedSlider.getValue() != value) {
                syncValueFromSlider(touchedSlider);
            }
        }
    };

    public View.OnKeyListener keyListener =
            ((v, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // When the preference isn't adjustable, left and right D-pad keys go unhandled
                // instead of moving the slider.
                if (!keyAdjustEnabled
                        && ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                        || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))) {
                    return false;
                }
                // Center and Enter are left unconsumed so they still act as a click on the
                // preference row.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                if (slider == null) {
                    Log.e(
                            "SliderPreference",
                            "Slider view is null and hence cannot be adjusted.");
                    return false;
                }
                // Returns whether the slider itself handled the key.
                return slider.onKeyDown(keyCode, event);
            });

    public SliderPreference(@NonNull Context context) {
        this(context, null);
    }

    public SliderPreference(
            @NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public SliderPreference(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SliderPreference(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, R.styleable.SeekBarPreference, defStyleAttr, defStyleRes);

        // The attributes are androidx SeekBarPreference's: min, android:max, seekBarIncrement and
        // adjustable. A maximum below the minimum is raised to it, so min 10 with max 5 gives the
        // range 10..10.
        minValue = a.getInt(R.styleable.SeekBarPreference_min, 0);
        int max = a.getInt(R.styleable.SeekBarPreference_android_max, 100);
        if (max < minValue) {
            max = minValue;
        }
        // maxValue starts at 0, so any other max is stored and triggers notifyChanged.
        if (max != maxValue) {
            maxValue = max;
            notifyChanged();
        }
        int seekBarIncrement = a.getInt(R.styleable.SeekBarPreference_seekBarIncrement, 0);
        if (seekBarIncrement != stepSize) {
            // Negative increments count by their size and are capped at the max: -5 with max 100
            // gives 5, and 250 gives 100.
            stepSize = Math.min(maxValue, Math.abs(seekBarIncrement));
            notifyChanged();
        }
        // Key adjustment is on unless the XML sets adjustable to false.
        keyAdjustEnabled = a.getBoolean(R.styleable.SeekBarPreference_adjustable, true);
        a.recycle();

    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    public void onSetInitialValue(@Nullable Object defaultValue) {
        // Uses the persisted int if one exists, otherwise the XML default, or 0 if no default was
        // given.
        setValueInternal(getPersistedInt(defaultValue == null ? 0 : (int) defaultValue), true);
    }

    /**
     * Clamps, then truncates. With range 0..100, 150 gives 100 and 42.7 gives 42. Only a changed
     * value is persisted, and notifying is optional because slider-driven calls already show the
     * new value.
     */
    public final void setValueInternal(float seekBarValue, boolean notifyChanged) {
        if (seekBarValue < minValue) {
            seekBarValue = minValue;
        }
        if (seekBarValue > maxValue) {
            seekBarValue = maxValue;
        }
        if (seekBarValue != value) {
            value = (int) seekBarValue;
            persistInt(value);
            if (notifyChanged) {
                notifyChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The key listener sits on the whole row, so keys arrive while the row has focus.
        holder.itemView.setOnKeyListener(keyListener);
        slider = (Slider) holder.findViewById(R.id.seekbar);
        if (slider == null) {
            Log.e("SliderPreference", "Slider view is null in onBindViewHolder.");
            return;
        }
        slider.addOnChangeListener(sliderChangeListener);
        slider.addOnSliderTouchListener(sliderTouchListener);

        // The range is set before setValue so the value is applied within this preference's
        // bounds.
        slider.setValueFrom(minValue);
        slider.setValueTo(maxValue);
        if (stepSize != 0) {
            slider.setStepSize(stepSize);
        } else {
            // A stepSize of 0 means none was configured, and the slider's own step size is adopted
            // instead.
            stepSize = (int) slider.getStepSize();
        }
        slider.setValue(value);
        slider.setEnabled(isEnabled());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage, so only the parent state is
        // kept.
        if (isPersistent()) {
            return superState;
        }

        final SliderState myState = new SliderState(superState);
        myState.value = value;
        myState.minValue = minValue;
        myState.maxValue = maxValue;
        return myState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only an exact SliderState match is unpacked here; any other state goes to the parent
        // unchanged.
        if (!state.getClass().equals(SliderState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SliderState myState = (SliderState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        value = myState.value;
        minValue = myState.minValue;
        maxValue = myState.maxValue;
        notifyChanged();
    }

    public void syncValueFromSlider(@NonNull Slider slider) {
        float newValue = slider.getValue();
        if (newValue != value) {
            // A vetoed change snaps the slider back to the stored value. An accepted one is saved
            // without notifyChanged, since the slider already shows it.
            if (callChangeListener(newValue)) {
                setValueInternal(newValue, false);
            } else {
                slider.setValue(value);
            }
        }
    }

    /**
     * Carries the value and range across a state restore for a non-persistent preference.
     */
    public static class SliderState extends Preference.BaseSavedState {

        public int value;
        public int minValue;
        public int maxValue;

        /**
         * Reads the ints in the order writeToParcel writes them: value, min, then max.
         */
        public SliderState(Parcel source) {
            super(source);
            value = source.readInt();
            minValue = source.readInt();
            maxValue = source.readInt();
        }

        public SliderState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
            dest.writeInt(minValue);
            dest.writeInt(maxValue);
        }

        @SuppressWarnings("unused")
        public static final Creator<SliderState> CREATOR = new Creator<SliderState>() {
            @Override
            public SliderState createFromParcel(Parcel in) {
                return new SliderState(in);
            }

            @Override
            public SliderState[] newArray(int size) {
                return new SliderState[size];
            }
        };
    }
}

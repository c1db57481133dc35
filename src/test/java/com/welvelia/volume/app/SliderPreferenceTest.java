/*
 * Checks that SliderPreference reads its XML attributes. In the example, min 10 with max 5 gives a
 * max of 10, raised to the min. An increment of -3 gives a step of 3. Setting adjustable to false
 * turns key adjustment off.
 */
package com.welvelia.volume.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.AttributeSet;

import com.logic.ultravolumepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SliderPreferenceTest {

    // The XML attributes reach the right fields through the SeekBarPreference styleable.
    @Test
    public void readsSeekBarAttributes() {
        // Attributes are given as strings, as they would be in inflated XML, and are parsed by the
        // preference's constructor.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.min, "10")
                .addAttribute(android.R.attr.max, "5")
                .addAttribute(R.attr.seekBarIncrement, "-3")
                .addAttribute(R.attr.adjustable, "false")
                .build();
        SliderPreference pref = new SliderPreference(RuntimeEnvironment.getApplication(), attrs);

        assertEquals(10, pref.minValue);
        // max 5 is below min 10, so the stored max is raised to 10.
        assertEquals(10, pref.maxValue);
        assertEquals(3, pref.stepSize);
        assertFalse(pref.keyAdjustEnabled);
    }
}

/*
 * Tests a TipsLayout inflated into a bare activity. Confirming its only tip runs the tip's action,
 * stores the tip's "seen" key in the default shared preferences, and, once the short delay passes,
 * detaches the layout from its parent. A later addTip with an already-seen key adds no child.
 */
package com.welvelia.volume.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.logic.ultravolumepro.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsLayoutTest {

    // Confirming a tip runs its action, marks it seen for good and, as the last tip, removes the tips.
    @Test
    public void confirmedTipRunsItsActionAndGoes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // Inflated with attachToRoot false and then added by hand, so the tips have a parent to
        // leave when they are removed.
        TipsLayout tips = (TipsLayout) LayoutInflater.from(activity).inflate(R.layout.expanding_tips_layout, parent, false);
        parent.addView(tips);
        boolean[] ran = {false};
        tips.addTip(R.string.tip_1, v -> ran[0] = true, "seen_tip_1");

        // Child 0 is not a tip; the tip just added is child 1.
        tips.getChildAt(1).findViewById(R.id.confirm_button).performClick();
        // 360 ms of main-looper time lets the delayed removal run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(360));

        assertTrue(ran[0]);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("seen_tip_1", false));
        assertNull(tips.getParent());
        tips.addTip(R.string.tip_1, null, "seen_tip_1");
        // The key is already seen, so addTip adds nothing and only the non-tip child remains.
        assertEquals(1, tips.getChildCount());
    }
}

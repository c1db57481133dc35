/*
 * Robolectric tests of the settings screen, opened unpaid through an intent with "pro" set to
 * false. Each test finds widgets by id or by child position, acts on them, and reads the result
 * back from the default shared preferences. Dialogs are reached through ShadowDialog's latest
 * dialog, so each check must come right after the action that opened it. The helpers chain
 * together: open builds the activity, openSheet clicks a colour-group button and returns the
 * sheet's content view, and touch sends synthetic motion events.
 */
package com.welvelia.volume.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.ui.SettingsFragment;

import com.google.android.material.slider.Slider;
import com.logic.ultravolumepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A 1200dp-high screen, so the preference list lays out more rows at once; the first test expects
 * more than five.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SettingsActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static ActivityController<SettingsActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("pro", false);
        // setup() takes the activity to the resumed and visible state, so views have sizes when
        // touch reads getHeight.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time share one timestamp, and the point sits at the view's vertical
        // middle, so the slider treats it as a touch on its track.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                action, x, view.getHeight() / 2f, 0));
    }

    /** The sheet the colour group's gradient (left) or wave (right) button opens. */
    private static ViewGroup openSheet(SettingsActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup bottomSheet = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // Child 0 of the material bottom-sheet container is the sheet's own content view, which
        // the tests index into by position.
        return (ViewGroup) bottomSheet.getChildAt(0);
    }

    // The screen opens with its list; its controls and a switch store their prefs.
    @Test
    public void controlsAndListStorePrefs() {
        SettingsActivity activity = open().get();
        // The settings fragment is the first fragment the activity adds, and its RecyclerView
        // holds the preference rows.
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fragment.getListView();
        assertTrue(list.getChildCount() > 5);

        activity.findViewById(R.id.button_left_side).performClick();
        // The side control stores the id of the pressed button itself as the pref value.
        assertEquals(R.id.button_left_side, prefs.getInt("controller_side", 0));

        Slider timeout = activity.findViewById(R.id.slider_control_timeout);
        // Pressing and releasing at the right edge, width - 1, puts the timeout slider at its top
        // end, which is stored as 10000.
        touch(timeout, MotionEvent.ACTION_DOWN, timeout.getWidth() - 1);
        touch(timeout, MotionEvent.ACTION_UP, timeout.getWidth() - 1);
        assertEquals(10000, prefs.getInt("timeout", 0));

        fragment.findPreference("dim_behind").performClick();
        // A click on the switch preference flips it from its default false to true.
        assertTrue(prefs.getBoolean("dim_behind", false));

        // A colour is kept as the int the service reads; of the transparency only its alpha counts.
        ((ListPreference) fragment.findPreference("color_accent")).setValue("#FF4CAF50");
        // The colour string "#FF4CAF50" is stored parsed as the ARGB int 0xFF4CAF50, not as the
        // string.
        assertEquals(0xFF4CAF50, prefs.getInt("color_accent", 0));
        ((ListPreference) fragment.findPreference("color_transparency")).setValue("#80000000");
        // Only the alpha byte 0x80 is checked, because the transparency's RGB part is not
        // meaningful.
        assertEquals(0x80, Color.alpha(prefs.getInt("color_transparency", 0)));

        // A scroll rebinds the "start expanded" button to "iOS expand": a tap writes only that key.
        RecyclerView.Adapter adapter = list.getAdapter();
        // The preference adapter implements this callback, which maps a pref key to its adapter
        // position.
        PreferenceGroup.PreferencePositionCallback positions = (PreferenceGroup.PreferencePositionCallback) adapter;
        int startExpanded = positions.getPreferenceAdapterPosition("start_expanded");
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(startExpanded));
        adapter.bindViewHolder(holder, startExpanded);
        // The holder is bound first to "start_expanded" and then to "ios_expand", as a recycled
        // holder is. A click that still wrote the first key would fail the next two checks.
        adapter.bindViewHolder(holder, positions.getPreferenceAdapterPosition("ios_expand"));
        holder.itemView.performClick();
        assertTrue(prefs.getBoolean("ios_expand", false));
        assertFalse(prefs.contains("start_expanded"));

        // A new holder for the colour group is set up too: its gradient button opens the sheet.
        int colors = positions.getPreferenceAdapterPosition("colors");
        // A fresh holder for the colour group checks that binding wires its buttons, not only the
        // holder the list created.
        RecyclerView.ViewHolder colorsHolder = adapter.createViewHolder(list, adapter.getItemViewType(colors));
        adapter.bindViewHolder(colorsHolder, colors);
        colorsHolder.itemView.findViewById(R.id.button_left_side1).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    // Unpaid: the animated gradient offers Try / Upgrade, Try lasts while the screen is open, and
    // the wave frequency is locked.
    @Test
    public void unpaidTriesGradientAndWaveFrequencyIsLocked() {
        ActivityController<SettingsActivity> controller = open();
        // The controller is kept because the trial must end on pause and restart on resume.
        SettingsActivity activity = controller.get();

        ViewGroup gradient = openSheet(activity, R.id.button_left_side1);
        ViewGroup animateRow = (ViewGroup) gradient.getChildAt(1);
        // In the animate row, child 0 is visible for an unpaid user and child 1 is the switch.
        assertEquals(View.VISIBLE, animateRow.getChildAt(0).getVisibility());
        ((CompoundButton) animateRow.getChildAt(1)).setChecked(true);
        // Checking the switch opens this offer dialog: the negative button is "Upgrade" and the
        // positive button is the trial.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Upgrade", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper before the pref is read.
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("animate_gradient", false));
        controller.pause();
        // The default here is true, so the check passes only if pause actually wrote false, not if
        // the key went missing.
        assertFalse(prefs.getBoolean("animate_gradient", true));

        controller.resume();
        ViewGroup wave = openSheet(activity, R.id.button_right_side1);
        // Child 4 of the wave sheet is the frequency row; its child 1 is the control that stays
        // disabled while unpaid.
        ViewGroup frequencyRow = (ViewGroup) wave.getChildAt(4);
        assertFalse(frequencyRow.getChildAt(1).isEnabled());
    }

    // Upgrade runs the billing flow through the stand-in and finds no purchase.
    @Test
    public void upgradeFindsNoPurchase() {
        SettingsActivity activity = open().get();
        ViewGroup gradient = openSheet(activity, R.id.button_left_side1);
        ((CompoundButton) ((ViewGroup) gradient.getChildAt(1)).getChildAt(1)).setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The billing manager exists only after Upgrade is pressed, and it reports the response
        // code checked on the next line.
        assertNotNull(activity.billingManager);
        assertEquals(3, activity.billingManager.getResponseCode()); // BILLING_UNAVAILABLE
        // A tap on the price view after the failed setup still leaves the screen uninitialised and
        // unpurchased, with no signature stored.
        activity.priceView.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.initialized);
        assertFalse(activity.purchased);
        assertFalse(prefs.contains("premiumSignature"));
    }
}

/*
 * Robolectric tests that build the main screen and drive it as a user would: clicking its rows and
 * floating button, then checking the intents it starts, the defaults it writes to the default
 * shared preferences, and how it handles ad consent. Two pieces of state outlive a single test and
 * are managed here. The default time zone is saved when the class is built and restored after each
 * test, because two tests change it. The static interstitial flag is cleared before each test. The
 * row helper is also used by the skins screen tests to reach the same rows.
 */
package com.welvelia.volume.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.gdpr.consent.ConsentAction;
import app.gdpr.consent.ConsentEvent;
import app.gdpr.consent.ConsentManager;
import app.gdpr.consent.EeaLocation;
import app.shared.core.main.InterstitialController;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.logic.ultravolumepro.R;

import java.time.Duration;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Written as a flattened "package/class" name, so it is used both to build the enabled service
     * entry and to compare the started service's component. Because the class is outside the
     * package, the short flattened form keeps the full class name and matches this string exactly.
     */
    private static final String SERVICE = "com.logic.ultravolumepro/com.welvelia.volume.services.MAccessibilityService";
    /**
     * Captured when the test instance is created, before any test changes the zone, so that
     * tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so its results exist as soon as the
        // activity's calls return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This flag is static and is shared by every test in the same JVM, so a test that left it
        // set would break the interstitial test.
        InterstitialController.adInProgress = false;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Replaces the whole shadow list with a single entry for this app's service. In these tests,
     * the full event mask makes the status row read "Stop", and a zero mask is the state the
     * floating button starts from.
     */
    private static void enableService(int eventTypes) {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(ComponentName.unflattenFromString(SERVICE));
        info.eventTypes = eventTypes;
        AccessibilityManager manager = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    // Section row i (0 status .. 4 info), past the tips shown above them.
    static View row(MainActivity activity, int i) {
        ViewGroup sections = activity.findViewById(R.id.sections_container);
        // Tips, when shown, take child 0, so every row shifts down by one: for example, i = 0
        // gives child 1 with tips and child 0 without.
        return sections.getChildAt(sections.getChildAt(0) instanceof TipsLayout ? i + 1 : i);
    }

    private static void idle() {
        // Runs every main-looper task due within the next second, including delayed posts that a
        // plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstStartWritesDefaultsAndStaysUnpaid() {
        // setup() runs the activity through create, start and resume, so the first-start code has
        // already run before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean("first_start", true));
        assertEquals("paranoid", prefs.getString("skin_spec", null));
        assertEquals(174, prefs.getInt("slider_height", 0));
        assertTrue(prefs.getStringSet("blacklist", null).contains("com.snapchat.android"));
        assertFalse(activity.isPro);
        assertFalse(prefs.contains("premiumSignature"));
    }

    @Test
    public void statusRowReadsStopOnceTheServiceRuns() {
        // The controller is kept so that the activity can be paused and resumed after the service
        // list changes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView status = (TextView) row(controller.get(), 0);
        assertEquals("Start", status.getText().toString());
        enableService(AccessibilityEvent.TYPES_ALL_MASK);
        // The status text only changes after this pause and resume cycle; the test depends on the
        // activity reading the enabled list again at that point.
        controller.pause().resume();
        assertEquals("Stop", status.getText().toString());
    }

    @Test
    public void accessibilityRowOpensTheSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.view_pager)).getChildAt(1).performClick();
        // getNextStartedActivity takes the recorded intent out of the shadow's queue, so it can be
        // checked only once.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rowsOpenTheScreensAndTheInfoSheet() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Class<?>[] screens = {SkinsActivity.class, SettingsActivity.class, BlacklistActivity.class};
        // Rows 1 to 3 map in order onto the screens array; each click's intent is taken from the
        // queue before the next click.
        for (int i = 0; i < 3; i++) {
            row(activity, i + 1).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The unpaid state travels as the "pro" extra; a default of false would also pass if
            // the extra were absent.
            assertFalse(intent.getBooleanExtra("pro", false));
        }
        // Row 4 starts no activity; it opens a bottom sheet whose first content child is the info
        // menu.
        row(activity, 4).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ViewGroup content = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        assertTrue(content.getChildAt(0) instanceof InfoMenuView);
    }

    @Test
    public void fabStartsTheEnabledService() {
        // The service is enabled before the activity is built, so setup already sees it as enabled
        // with a zero event mask.
        enableService(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        idle();
        Intent command = shadowOf(activity).getNextStartedService();
        assertEquals(SERVICE, command.getComponent().flattenToShortString());
        // The -1 default makes a missing extra fail, rather than pass as 0.
        assertEquals(0, command.getIntExtra("com.example.volume.intent.MESSAGE", -1));
        assertEquals("Stop", ((TextView) row(activity, 0)).getText().toString());
    }

    @Test
    public void fourthNavigationAsksForAnInterstitial() {
        // A consent state is stored before the activity is built, so the navigation code has
        // consent to read when it counts clicks.
        ConsentManager consent = ConsentManager.getInstance();
        consent.init(RuntimeEnvironment.getApplication());
        consent.setConsent(new ConsentEvent(RuntimeEnvironment.getApplication(),
                ConsentAction.NON_PERSONAL_CONSENT_ONLY, EeaLocation.IN_EAA_OR_UNKNOWN));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View skins = row(activity, 1);
        // The first three navigations leave the flag clear; the fourth is the one that sets it.
        for (int i = 0; i < 3; i++) skins.performClick();
        assertFalse(InterstitialController.adInProgress);
        skins.performClick();
        assertTrue(InterstitialController.adInProgress);
        // Idling lets the interstitial attempt finish, after which the flag is clear again.
        idle();
        assertFalse(InterstitialController.adInProgress);
    }

    @Test
    public void outsideTheEeaConsentIsStoredWithoutADialog() {
        // In these tests, the default time zone decides whether the consent manager treats the
        // user as inside the EEA.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(ConsentAction.AUTOMATIC_PERSONAL_CONSENT, ConsentManager.getInstance().getConsentState().consent);
        // The dialog fragment is looked up by its class name as the tag; null means it was never
        // shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ConsentManager.ConsentDialog.class.getName()));
    }

    @Test
    public void insideTheEeaADialogAsks() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Under a European zone, the dialog fragment exists after idling, and its positive button
        // stores personal consent.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConsentManager.ConsentDialog.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ConsentEvent state = ConsentManager.getInstance().getConsentState();
        assertEquals(ConsentAction.PERSONAL_CONSENT, state.consent);
        assertEquals(EeaLocation.IN_EAA_OR_UNKNOWN, state.location);
    }
}

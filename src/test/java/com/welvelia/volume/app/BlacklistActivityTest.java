/*
 * Checks the screen that lists launcher apps as checkable cards and stores the checked package
 * names under the preference "blacklist". open() registers an extra launcher entry, builds the
 * activity and waits for its background load and first layout, so the card views exist. The tests
 * click cards and then pause the activity. The set is saved on a normal pause and not after Back.
 */
package com.welvelia.volume.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.logic.ultravolumepro.R;

import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {

    /**
     * The app's default preferences, where the assertions read the saved set.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Installs a launcher app "Camera" (after the app itself) and opens the screen once its list is loaded. */
    private static ActivityController<BlacklistActivity> open() throws Exception {
        // nonLocalizedLabel supplies the "Camera" label without any resources, and the package
        // name is what ends up in the saved set.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.camera";
        camera.activityInfo.name = "org.camera.Main";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.nonLocalizedLabel = "Camera";
        // Registered only for MAIN with LAUNCHER, the query that decides which apps the screen
        // lists.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), camera);
        ActivityController<BlacklistActivity> controller = Robolectric.buildActivity(BlacklistActivity.class).setup();
        // A no-op task is queued behind the loader; get() blocks until it runs, which is after the
        // load has finished.
        FutureTask<Void> loaded = new FutureTask<>(() -> null);
        AsyncTask.execute(loaded); // serial: runs after BlacklistLoader
        loaded.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the list's layout frame
        return controller;
    }

    private static MaterialCardView card(BlacklistActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.apps_list);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this depends on the idle in open().
        return (MaterialCardView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    // The launcher apps are listed by label; a tap toggles one; leaving saves the set.
    @Test
    public void tapTogglesAndLeavingSaves() throws Exception {
        ActivityController<BlacklistActivity> controller = open();
        BlacklistActivity activity = controller.get();
        // Position 0 holds the added entry, so the list has loaded and the test is clicking the
        // intended card.
        assertEquals("Camera", ((TextView) card(activity, 0).findViewById(R.id.app_name)).getText().toString());
        // Clicking card 0 once checks it. Clicking card 1 twice checks it and then unchecks it, so
        // only org.camera should remain selected.
        card(activity, 0).performClick();
        card(activity, 1).performClick();
        card(activity, 1).performClick();
        assertTrue(card(activity, 0).isChecked());
        assertFalse(card(activity, 1).isChecked());

        // The pause saves the set; it holds only the package that is still checked.
        controller.pause();
        assertEquals(Collections.singleton("org.camera"), prefs.getStringSet("blacklist", null));
    }

    // Leaving with Back saves nothing.
    @Test
    public void backDoesNotSave() throws Exception {
        ActivityController<BlacklistActivity> controller = open();
        card(controller.get(), 0).performClick();
        // After Back, the pause that follows writes nothing, so the key is absent, not an empty
        // set.
        controller.get().onBackPressed();
        controller.pause();
        assertFalse(prefs.contains("blacklist"));
    }
}

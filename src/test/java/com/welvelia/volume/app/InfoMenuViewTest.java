/*
 * Checks the privacy entry of the info menu. The consent manager starts with personal consent and
 * the EEA-or-unknown location. The test inflates the menu, clicks the entry, and unticks the
 * checkbox in the sheet it opens. Pressing button2 should store non-personal consent while keeping
 * the location.
 */
package com.welvelia.volume.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import app.gdpr.consent.ConsentAction;
import app.gdpr.consent.ConsentEvent;
import app.gdpr.consent.ConsentManager;
import app.gdpr.consent.EeaLocation;

import com.logic.ultravolumepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoMenuViewTest {

    // The privacy entry shows the stored choice and saves the new one, keeping the location.
    @Test
    public void privacySheetStoresTheChoice() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConsentManager manager = ConsentManager.getInstance();
        // init must run before setConsent, because the stored state the sheet reads is set up
        // against this activity.
        manager.init(activity);
        manager.setConsent(new ConsentEvent(activity, ConsentAction.PERSONAL_CONSENT, EeaLocation.IN_EAA_OR_UNKNOWN));
        InfoMenuView menu = (InfoMenuView) LayoutInflater.from(activity).inflate(R.layout.info_menu_layout, null);

        // Child 5 of the inflated menu is the privacy entry.
        menu.getChildAt(5).performClick();
        // The sheet is found as the most recently shown dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        CheckBox box = sheet.findViewById(android.R.id.checkbox);
        assertTrue(box.isChecked());
        box.setChecked(false);
        // button2 is the sheet's save action, and the stored consent is read right after it.
        sheet.findViewById(android.R.id.button2).performClick();

        ConsentEvent state = manager.getConsentState();
        assertEquals(ConsentAction.NON_PERSONAL_CONSENT_ONLY, state.consent);
        assertEquals(EeaLocation.IN_EAA_OR_UNKNOWN, state.location);
    }
}

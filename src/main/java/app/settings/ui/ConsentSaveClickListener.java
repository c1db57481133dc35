/*
 * Saves the user's consent choice. It closes the consent sheet and its optional parent, stores a
 * new ConsentEvent whose action comes from the checkbox, and confirms with a short toast.
 */
package app.settings.ui;

import app.gdpr.consent.ConsentAction;
import app.gdpr.consent.ConsentEvent;
import app.gdpr.consent.ConsentManager;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ConsentSaveClickListener implements View.OnClickListener {

    public final BottomSheetDialog dialog;
    public final BottomSheetDialog parentDialog;
    public final ConsentManager consentClient;
    public final CheckBox checkBox;
    public final ConsentEvent consentInfo;
    public final Context context;

    public ConsentSaveClickListener(BottomSheetDialog dialog, BottomSheetDialog parentDialog,
                                    ConsentManager consentClient, CheckBox checkBox,
                                    ConsentEvent consentInfo, Context context) {
        this.dialog = dialog;
        this.parentDialog = parentDialog;
        this.consentClient = consentClient;
        this.checkBox = checkBox;
        this.consentInfo = consentInfo;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // parentDialog may be null when the sheet was opened on its own.
        if (parentDialog != null) parentDialog.dismiss();
        // A checked box records PERSONAL_CONSENT and an unchecked one records
        // NON_PERSONAL_CONSENT_ONLY. Location, date and version are copied from consentInfo, so
        // only the action changes.
        consentClient.setConsent(new ConsentEvent(
                checkBox.isChecked() ? ConsentAction.PERSONAL_CONSENT : ConsentAction.NON_PERSONAL_CONSENT_ONLY,
                consentInfo.location, consentInfo.date, consentInfo.version));
        Toast.makeText(context, "Saved.", Toast.LENGTH_SHORT).show();
    }
}

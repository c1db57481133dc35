package app.settings.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ConsentSaveClickListener implements View.OnClickListener {

    public final BottomSheetDialog dialog;
    public final BottomSheetDialog parentDialog;
    public final a.e.a.c consentClient;
    public final CheckBox checkBox;
    public final a.e.a.e consentInfo;
    public final Context context;

    public ConsentSaveClickListener(BottomSheetDialog dialog, BottomSheetDialog parentDialog,
                                    a.e.a.c consentClient, CheckBox checkBox,
                                    a.e.a.e consentInfo, Context context) {
        this.dialog = dialog;
        this.parentDialog = parentDialog;
        this.consentClient = consentClient;
        this.checkBox = checkBox;
        this.consentInfo = consentInfo;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        AppCompatDialog dialog = this.dialog;
        AppCompatDialog parentDialog = this.parentDialog;
        a.e.a.c consentClient = this.consentClient;
        CheckBox checkBox = this.checkBox;
        a.e.a.e consentInfo = this.consentInfo;
        Context context = this.context;

        dialog.dismiss();
        if (parentDialog != null) parentDialog.dismiss();
        consentClient.d(new a.e.a.e(
                checkBox.isChecked() ? a.e.a.d.PERSONAL_CONSENT : a.e.a.d.NON_PERSONAL_CONSENT_ONLY,
                consentInfo.b, consentInfo.c, consentInfo.d));
        Toast.makeText(context, "Saved.", Toast.LENGTH_SHORT).show();
    }
}

/*
 * A click listener that closes the given bottom-sheet dialog, whatever view it is attached to.
 */
package app.settings.ui;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogDismissClickListener implements View.OnClickListener {

    public final BottomSheetDialog dialog;

    public DialogDismissClickListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

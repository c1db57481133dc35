/*
 * Click listener that dismisses the bottom sheet it was built with; UpgradeActivity uses it for
 * the success sheet's confirm button.
 */
package app.settings.ui;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ConfirmDismissListener implements View.OnClickListener {

    public final BottomSheetDialog dialog;

    public ConfirmDismissListener(BottomSheetDialog bottomSheetDialog) {
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

package app.dialog.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

// Opens the system screen that grants Do Not Disturb access.
public final class DndRequestListener implements DialogInterface.OnClickListener {
    public final Context context;

    public DndRequestListener(Context context) {
        this.context = context;
    }

    // The dialog may be null: AppUtils calls this directly when its dialog cannot be shown.
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * On click, closes the bottom sheet, turns on "animate_wave" and opens SkinsActivity from the
 * clicked view's context. apply updates the in-memory preferences at once, so the new activity
 * reads the flag as true even before the disk write finishes.
 */
package app.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.welvelia.volume.app.ColorsTogglePreferenceGroup;
import com.welvelia.volume.app.SkinsActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class WaveSkinClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final SharedPreferences preferences;
    public WaveSkinClickListener(ColorsTogglePreferenceGroup group, BottomSheetDialog bottomSheetDialog, SharedPreferences sp) {
        dialog = bottomSheetDialog;
        preferences = sp;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        preferences.edit().putBoolean("animate_wave", true).apply();
        Context context = v.getContext();
        Intent intent = new Intent(context, SkinsActivity.class);
        context.startActivity(intent);
    }

}

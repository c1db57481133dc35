package app.settings.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertController;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.app.ColorsTogglePreferenceGroup;

import java.util.Objects;

import unnamed.DialogActionListener;

public class AnimateToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean animateGradient;
    public final ColorsTogglePreferenceGroup group;
    public final a.c.b.b.g.d dialog;
    public final SharedPreferences preferences;
    public AnimateToggleListener(ColorsTogglePreferenceGroup group, boolean animateGradient, a.c.b.b.g.d bottomSheetDialog, SharedPreferences sp) {
        this.group = group;
        this.animateGradient = animateGradient;
        dialog = bottomSheetDialog;
        preferences = sp;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean z) {
        if (!animateGradient || group.settingsFlag) {
            preferences.edit().putBoolean(animateGradient ? "animate_gradient" : "animate_wave", z).apply();
        } else {
            dialog.cancel();
            Activity settingsActivity = ColorsTogglePreferenceGroup.findSettingsActivity(button.getContext());
            Objects.requireNonNull(settingsActivity);
            a.c.b.b.n.b builder = new a.c.b.b.n.b(settingsActivity);
            String title = settingsActivity.getString(R.string.title_skin_try) + " "
                    + settingsActivity.getString(R.string.title_animate_gradient);
            builder.a_5.d = title;
            builder.l(R.string.try_feature_desc);
            builder.m(R.string.title_skin_try, new DialogActionListener(0, settingsActivity));
            DialogActionListener upgradeListener = new DialogActionListener(1, settingsActivity);
            AlertController.b params = builder.a_5;
            params.i = params.a.getText(R.string.title_upgrade);
            builder.a_5.j = upgradeListener;
            builder.k();
        }
    }
}

package com.welvelia.volume.app;

import app.dialog.ui.VolumeThemeManager;
import app.gdpr.check.AppUtils;
import app.settings.ui.SkinAdapter;
import app.settings.ui.UpgradeActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.logic.ultravolumepro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Skins screen: a grid of live previews of every skin. A tap on a card stores its skin with the
 * skin's default slider height; the pro skins stay locked for an unpaid user, whose Try button
 * opens the upgrade sheet. Started with the extra "pro" from the main screen, without it from the
 * wave sheet.
 */
public final class SkinsActivity extends UpgradeActivity {
    public SkinAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_skins);
        AppUtils.setSystemBarsColor(this);
        findViewById(R.id.close_icon).setOnClickListener(view -> finishAfterTransition());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        List<String> skins = new ArrayList<>(Arrays.asList("paranoid", "one", "ios", "one_3", "oreo", "one_h",
                "miui", "emui", "realme", "oxygen", "cOS", "aosp", "ancient", "status", "nav"));
        // An unpaid user gets a native-ad slot in the grid.
        if (!initialized) {
            skins.add(10, "ad");
        }
        adapter = new SkinAdapter(skins, view -> {
            String skin = (String) view.getTag();
            if (!adapter.getProUnlocked() && VolumeThemeManager.isOneSkin(skin)) {
                return;
            }
            sharedPreferences.edit().putString("skin_spec", skin)
                    .putInt("slider_height", VolumeThemeManager.defaultSliderHeight(skin)).apply();
            adapter.setSelectedItem(skin);
            adapter.notifyDataSetChanged();
        }, view -> showUpgradeDialog());
        adapter.setSelectedItem(sharedPreferences.getString("skin_spec", "paranoid"));
        adapter.setProUnlocked(initialized);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(adapter.getSpanLookup());
        RecyclerView list = findViewById(R.id.skins_list);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    @Override
    public void showProSuccessDialog() {
        super.showProSuccessDialog();
        // As on the settings screen: onCreate runs again with the pro flag, unlocking the skins.
        recreate();
    }
}

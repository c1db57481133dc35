package com.welvelia.volume.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ui.VolumeThemeManager;
import app.settings.ui.SkinAdapter;
import app.volume.dialog.MiuiVolumeDialog;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.AppStart;
import com.welvelia.volume.services.MAccessibilityService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinsActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    // Opened as the user opens it: row 1 of the main screen after its first start (three expanded streams).
    static SkinsActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.row(main, 1).performClick();
        return Robolectric.buildActivity(SkinsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    // Every skin is listed with its live preview (one holder goes through all rows, the ad slot
    // too); the pro skins are locked for an unpaid user; a tap on a card stores its skin.
    @Test
    public void listsEverySkinLocksProAndStoresTap() {
        SkinsActivity activity = open();
        SkinAdapter adapter = activity.adapter;
        SkinAdapter.SkinViewHolder holder =
                adapter.createViewHolder(activity.findViewById(R.id.skins_list), 1);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String skin = adapter.getSkins().get(i);
            adapter.bindViewHolder(holder, i);
            if (skin.equals("ad")) {
                continue;
            }
            TextView title = holder.getCard().findViewById(R.id.skin_title);
            assertEquals(skin, VolumeThemeManager.themeName(skin, activity.getResources()), title.getText());
            assertEquals(skin, View.VISIBLE, title.getVisibility());
            assertEquals(skin, 1, ((ViewGroup) holder.getCard().findViewById(R.id.volume_dialog)).getChildCount());
            boolean pro = skin.equals("one") || skin.equals("ios");
            assertEquals(skin, pro ? View.VISIBLE : View.GONE, holder.getCard().findViewById(R.id.pro_try_button).getVisibility());
            holder.getCard().performClick();
            assertEquals(skin, pro ? "paranoid" : skin, prefs.getString("skin_spec", "paranoid"));
            assertEquals(skin, VolumeThemeManager.defaultSliderHeight(pro ? "paranoid" : skin), prefs.getInt("slider_height", 174));
            adapter.bindViewHolder(holder, i);
            assertEquals(skin, !pro, holder.getCard().isChecked());
        }
        assertEquals(16, adapter.getItemCount());
        // Past the dialog's timeout the grid's first preview (paranoid) is still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView list = activity.findViewById(R.id.skins_list);
        ViewGroup frame = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.volume_dialog);
        assertEquals(1f, ((ViewGroup) frame.getChildAt(0)).getChildAt(0).getAlpha(), 0);
    }

    // With the service running, a tap switches its dialog to that skin through its prefs listener.
    @Test
    public void tapSwitchesTheRunningService() throws Exception {
        SkinsActivity activity = open();
        MAccessibilityService service = AppStart.connectService();
        SkinAdapter adapter = activity.adapter;
        SkinAdapter.SkinViewHolder holder = adapter.createViewHolder(activity.findViewById(R.id.skins_list), 0);
        adapter.bindViewHolder(holder, adapter.getSkins().indexOf("miui"));
        holder.itemView.performClick();
        AppStart.idle();
        assertTrue(service.controller.dialog instanceof MiuiVolumeDialog);
    }
}

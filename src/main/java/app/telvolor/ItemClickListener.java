package app.telvolor;

import android.view.View;

import com.welvelia.volume.mediaoutput.TelvoLorLayout;

/**
 * A tap on a chooser row: hands its item to the layout's callback, if one is set.
 */
public class ItemClickListener implements View.OnClickListener {
    public final TelvoLorLayout.ItemAdapter adapter;
    public final TelvoLorLayout.ChooserItem item;

    public ItemClickListener(TelvoLorLayout.ItemAdapter adapter, TelvoLorLayout.ChooserItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        TelvoLorLayout.ItemCallback callback = adapter.getCallback();
        if (callback != null) {
            callback.onItemSelected(item);
        }
    }
}

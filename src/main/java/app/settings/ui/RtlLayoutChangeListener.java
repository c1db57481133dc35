package app.settings.ui;

import android.view.View;

import com.welvelia.volume.app.MainActivity;

public final class RtlLayoutChangeListener implements View.OnLayoutChangeListener {

    public final MainActivity activity;

    public RtlLayoutChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        if (MainActivity.getStatusText(activity).isLayoutRtl()) {
            MainActivity.getStatusText(activity).post(new Runnable() {
                @Override
                public final void run() {
                    if (MainActivity.getStatusText(activity).isAttachedToWindow()) {
                        MainActivity.positionFab(activity);
                    }
                }
            });
            return;
        }
        MainActivity.positionFab(activity);
    }
}

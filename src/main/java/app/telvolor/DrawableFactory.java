package app.telvolor;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.logic.ultravolumepro.R;

// Builds a Bluetooth device icon with a battery meter beside it.
public final class DrawableFactory {

    /**
     * The icon, scaled by iconScale, then a meter filled from the bottom to batteryLevel (0..100).
     */
    public static Drawable create(Context context, int resId, int batteryLevel, float iconScale) {
        Drawable icon = context.getDrawable(resId);
        ClipDrawable meter = new ClipDrawable(context.getDrawable(R.drawable.battery_meter), Gravity.BOTTOM, ClipDrawable.VERTICAL);
        meter.setLevel(batteryLevel * 100);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{icon, meter});
        int width = (int) (icon.getIntrinsicWidth() * iconScale);
        layers.setLayerSize(0, width, (int) (icon.getIntrinsicHeight() * iconScale));
        layers.setLayerInsetStart(1, width);
        layers.setLayerGravity(1, Gravity.START | Gravity.BOTTOM);
        return layers;
    }
}

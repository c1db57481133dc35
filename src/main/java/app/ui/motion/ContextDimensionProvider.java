/*
 * Zero-argument Kotlin function that reads a dimension resource from the context each time it is
 * invoked, not once. getDimension returns the value in pixels for the current display metrics.
 */
package app.ui.motion;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContextDimensionProvider extends Lambda<Float> implements Function0<Float> {
    public final Context context;
    public final int dimenRes;

    public ContextDimensionProvider(final Context context, final int dimenRes) {
        super(0);
        this.context = context;
        this.dimenRes = dimenRes;
    }

    @Override
    public Float invoke() {
        return this.context.getResources().getDimension(this.dimenRes);
    }
}

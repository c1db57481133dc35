/*
 * Zero-argument Kotlin function that takes the context from the view at each invoke and resolves
 * the dimension resource to pixels through that context's resources on every call.
 */
package app.ui.motion;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewDimensionProvider extends Lambda<Float> implements Function0<Float> {
    public final View view;
    public final int dimenRes;

    public ViewDimensionProvider(final View view, final int dimenRes) {
        super(0);
        this.view = view;
        this.dimenRes = dimenRes;
    }

    @Override
    public Float invoke() {
        return this.view.getContext().getResources().getDimension(this.dimenRes);
    }
}

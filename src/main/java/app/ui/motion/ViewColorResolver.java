/*
 * Zero-argument Kotlin function that resolves a color resource through the view's context on each
 * invoke using ContextCompat.getColor, so the result follows that context's theme.
 */
package app.ui.motion;

import android.view.View;

import androidx.core.content.ContextCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewColorResolver extends Lambda<Integer> implements Function0<Integer> {
    public final View view;
    public final int colorRes;

    public ViewColorResolver(final View view, final int colorRes) {
        super(0);
        this.view = view;
        this.colorRes = colorRes;
    }

    @Override
    public Integer invoke() {
        return ContextCompat.getColor(this.view.getContext(), this.colorRes);
    }
}

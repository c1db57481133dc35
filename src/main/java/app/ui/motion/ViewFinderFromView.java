/*
 * Stateless two-argument Kotlin function object that searches a view's hierarchy for an id with
 * findViewById; a missing id yields null.
 */
package app.ui.motion;

import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ViewFinderFromView extends Lambda<View> implements Function2<View, Integer, View> {
    public static final ViewFinderFromView INSTANCE = new ViewFinderFromView();

    public ViewFinderFromView() {
        super(2);
    }

    @Override
    public View invoke(View view, Integer id) {
        return view.findViewById(id);
    }
}

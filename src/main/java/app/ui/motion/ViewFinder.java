/*
 * Getter that resolves a view by id through a supplied lookup function and throws instead of
 * returning null. The finder receives the owner and the id, as ActivityViewFinder and
 * ViewFinderFromView expect.
 */
package app.ui.motion;

import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KCallable;
import kotlin.reflect.KProperty;

public final class ViewFinder extends Lambda implements Function2 {
    public final Function2 finder;
    public final int viewId;

    public ViewFinder(final Function2 finder, final int viewId) {
        super(2);
        this.finder = finder;
        this.viewId = viewId;
    }

    @Override
    public Object invoke(Object owner, Object property) {
        // The second argument must be a KProperty; its name is used only in the error message, for
        // example View ID 5 for 'title' not found.
        KCallable callable = (KProperty) property;
        View viewById = (View) finder.invoke(owner, viewId);
        if (viewById != null) return viewById;
        StringBuilder sb = new StringBuilder();
        sb.append("View ID ");
        sb.append(viewId);
        sb.append(" for '");
        sb.append(callable.getName());
        sb.append("' not found.");
        throw new IllegalStateException(sb.toString());
    }
}

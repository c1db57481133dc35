package app.ui.motion;

import android.view.View;

import g.m.b.p;
import g.p.a_2;

public final class ViewFinder extends g.m.c.h_2 implements p {
    public final p finder;
    public final int viewId;

    public ViewFinder(final p finder, final int viewId) {
        super(2);
        this.finder = finder;
        this.viewId = viewId;
    }

    /**
     * Returns the found view. If the lookup gives null, it throws IllegalStateException naming the
     * id and the property instead of returning null.
     */
    @Override
    public Object a(Object owner, Object property) {
        a_2 callable = (g.p.e) property;
        View viewById = (View) finder.a(owner, viewId);
        if (viewById != null) return viewById;
        StringBuilder sb = new StringBuilder();
        sb.append("View ID ");
        sb.append(viewId);
        sb.append(" for '");
        sb.append(callable.a());
        sb.append("' not found.");
        throw new IllegalStateException(sb.toString());
    }
}

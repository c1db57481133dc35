package app.ui.motion;

import android.view.View;

import g.m.b.a_2;

public final class ViewColorResolver extends g.m.c.h_2 implements a_2<Integer> {
    public final View view;
    public final int colorRes;

    public ViewColorResolver(final View view, final int colorRes) {
        super(0);
        this.view = view;
        this.colorRes = colorRes;
    }

    /**
     * Resolves the color on every call, using the view's context at that time.
     */
    @Override
    public Integer invoke() {
        return f.h.c.a_2.a(this.view.getContext(), this.colorRes);
    }
}

package app.ui.motion;

import android.view.View;

import g.m.b.p;

public final class ViewFinderFromView extends g.m.c.h_2 implements p<View, Integer, View> {
    public static final ViewFinderFromView INSTANCE = new ViewFinderFromView();

    public ViewFinderFromView() {
        super(2);
    }

    /**
     * findViewById returns null when no descendant has the id. ViewFinder turns that into an
     * exception.
     */
    @Override
    public View a(View view, Integer id) {
        return view.findViewById(id);
    }
}

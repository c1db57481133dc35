package app.ui.motion;

import android.app.Activity;
import android.view.View;

import g.m.b.p;

public final class ActivityViewFinder extends g.m.c.h_2 implements p<Activity, Integer, View> {
    public static final ActivityViewFinder INSTANCE = new ActivityViewFinder();

    public ActivityViewFinder() {
        super(2);
    }

    /**
     * Searches the activity's window content and returns null when the id is absent.
     */
    @Override
    public View a(Activity activity, Integer id) {
        return activity.findViewById(id);
    }
}

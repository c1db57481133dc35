/*
 * Two-argument Kotlin function object that looks up a view by id in an activity. The shared
 * INSTANCE returns findViewById's result, which is null when the id is absent.
 */
package app.ui.motion;

import android.app.Activity;
import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewFinder extends Lambda<View> implements Function2<Activity, Integer, View> {
    public static final ActivityViewFinder INSTANCE = new ActivityViewFinder();

    public ActivityViewFinder() {
        super(2);
    }

    @Override
    public View invoke(Activity activity, Integer id) {
        return activity.findViewById(id);
    }
}

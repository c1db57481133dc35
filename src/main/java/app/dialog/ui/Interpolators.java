/*
 * Holds the three animation curves the dialogs use and many alias names for them. Each alias is
 * the same object as one of the three curves, so changing one curve changes every name that points
 * at it.
 */
package app.dialog.ui;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

// The animation curves of the dialogs. Each skin names them its own way; the names below are
// the same three curves: standard, decelerating (show / expand) and accelerating (hide / collapse).
public final class Interpolators {
    /**
     * A cubic Bézier through (0.4, 0) and (0.2, 1): it starts slowly, speeds up through the middle
     * and eases into the end.
     */
    public static final Interpolator STANDARD = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    /**
     * With the default factor of 1, it starts fast and slows toward the end.
     */
    public static final Interpolator DECELERATE = new DecelerateInterpolator();
    /**
     * With the default factor of 1, it starts slowly and speeds up toward the end.
     */
    public static final Interpolator ACCELERATE = new AccelerateInterpolator();

    public static final Interpolator standard = STANDARD;
    public static final Interpolator showScale = STANDARD;

    public static final Interpolator decelerate = DECELERATE;
    public static final Interpolator expand = DECELERATE;
    public static final Interpolator expandInterpolator = DECELERATE;
    public static final Interpolator primary = DECELERATE;
    public static final Interpolator ENTER = DECELERATE;
    public static final Interpolator EASE_OUT = DECELERATE;

    public static final Interpolator accelerate = ACCELERATE;
    public static final Interpolator collapse = ACCELERATE;
    public static final Interpolator collapseInterpolator = ACCELERATE;
    public static final Interpolator secondary = ACCELERATE;
    public static final Interpolator EXIT = ACCELERATE;
    public static final Interpolator HIDE = ACCELERATE;
    public static final Interpolator DISMISS = ACCELERATE;
}

/*
 * A one-argument Kotlin function that turns a numeric progress value into the alpha of a
 * PermissionsLayout backdrop, returning Unit.
 */
package app.settings.ui;

import com.welvelia.volume.app.PermissionsLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PermissionsAlphaUpdater extends Lambda implements Function1 {
    public final PermissionsLayout layout;

    public PermissionsAlphaUpdater(PermissionsLayout layout) {
        super(1);
        this.layout = layout;
    }

    @Override
    public Object invoke(Object value) {
        float alpha = ((Number) value).floatValue();
        // The mapping is alpha × 2 − 1. For example, 0.5 gives 0, 0.75 gives 0.5 and 1 gives 1,
        // while inputs below 0.5 give values below zero.
        PermissionsLayout.getBackdrop(this.layout).setAlpha(alpha * 2 - 1);
        return Unit.INSTANCE;
    }
}

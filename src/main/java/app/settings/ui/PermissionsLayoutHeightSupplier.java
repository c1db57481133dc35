/*
 * A zero-argument Kotlin function that returns the PermissionsLayout content view's current
 * height. The height is read again on every call and boxed as an Integer.
 */
package app.settings.ui;

import com.welvelia.volume.app.PermissionsLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PermissionsLayoutHeightSupplier extends Lambda implements Function0 {
    public final PermissionsLayout layout;

    public PermissionsLayoutHeightSupplier(PermissionsLayout layout) {
        super(0);
        this.layout = layout;
    }

    @Override
    public Object invoke() {
        return PermissionsLayout.getContentView(this.layout).getHeight();
    }
}

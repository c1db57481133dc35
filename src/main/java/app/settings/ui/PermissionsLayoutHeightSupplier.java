package app.settings.ui;

import com.welvelia.volume.app.PermissionsLayout;

import g.m.b.a_2;

public final class PermissionsLayoutHeightSupplier extends g.m.c.h_2 implements a_2 {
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

package app.settings.ui;

import com.welvelia.volume.app.PermissionsLayout;

public final class PermissionsAlphaUpdater extends g.m.c.h_2 implements g.m.b.l {
    public final PermissionsLayout layout;

    public PermissionsAlphaUpdater(PermissionsLayout layout) {
        super(1);
        this.layout = layout;
    }

    @Override
    public Object c(Object value) {
        float alpha = ((Number) value).floatValue();
        PermissionsLayout.getBackdrop(this.layout).setAlpha(alpha * 2 - 1);
        return g.i.a;
    }
}

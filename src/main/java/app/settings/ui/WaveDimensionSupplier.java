package app.settings.ui;

import android.os.SystemProperties;

import app.util.DimenUtils;

import g.m.b.a_2;
import g.q.e;

public final class WaveDimensionSupplier extends g.m.c.h_2 implements a_2<Float> {
    public static final WaveDimensionSupplier INSTANCE = new WaveDimensionSupplier();

    public WaveDimensionSupplier() {
        super(0);
    }

    @Override
    public Float invoke() {
        return e.a(SystemProperties.get("ro.miui.ui.version.name"),
                "11", false) ? DimenUtils.applyDimension(1, 306.0F) :
                DimenUtils.applyDimension(1, 236.0F);
    }
}

/*
 * A shared zero-argument Kotlin function that returns a wave dimension, converted from dp by
 * DimenUtils.applyDimension: 306 dp when the MIUI version property contains "11", otherwise 236
 * dp.
 */
package app.settings.ui;

import android.os.SystemProperties;
import android.util.TypedValue;

import app.util.DimenUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class WaveDimensionSupplier extends Lambda<Float> implements Function0<Float> {
    public static final WaveDimensionSupplier INSTANCE = new WaveDimensionSupplier();

    public WaveDimensionSupplier() {
        super(0);
    }

    @Override
    public Float invoke() {
        // This is a case-sensitive substring test, so any property value containing the characters
        // "11" selects 306 dp.
        return StringsKt.contains(SystemProperties.get("ro.miui.ui.version.name"),
                "11", false) ? DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 306.0F) :
                DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 236.0F);
    }
}

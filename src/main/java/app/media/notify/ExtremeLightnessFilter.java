/*
 * Filters Palette swatches, dropping any color whose HSL values AppUtils.isExtremeLightness flags.
 */
package app.media.notify;

import app.gdpr.check.AppUtils;
import androidx.palette.graphics.Palette;

public final class ExtremeLightnessFilter implements Palette.Filter
{
	/**
	 * One shared instance serves every palette, since the filter keeps no state.
	 */
	public static final ExtremeLightnessFilter INSTANCE = new ExtremeLightnessFilter();

	public ExtremeLightnessFilter() {
	}

	@Override
	public final boolean isAllowed(int rgb, float[] hsl) {
		// Keeps only colors that AppUtils.isExtremeLightness does not flag.
		return !AppUtils.isExtremeLightness(hsl);
	}
}

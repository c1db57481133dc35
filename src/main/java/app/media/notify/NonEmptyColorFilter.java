package app.media.notify;

import app.gdpr.check.AppUtils;
import androidx.palette.graphics.Palette;

public final class NonEmptyColorFilter implements Palette.Filter
{
	public static final NonEmptyColorFilter INSTANCE = new NonEmptyColorFilter();

	public NonEmptyColorFilter() {
	}

	@Override
	public final boolean isAllowed(int rgb, float[] hsl) {
		// Keeps only colors that AppUtils.isExtremeLightness does not flag.
		return !AppUtils.isExtremeLightness(hsl);
	}
}

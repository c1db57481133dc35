package app.media.notify;

import app.gdpr.check.AppUtils;

public final class NonEmptyColorFilter implements f.o.a.b.c
{
	public static final NonEmptyColorFilter INSTANCE = new NonEmptyColorFilter();

	public NonEmptyColorFilter() {
	}

	@Override
	public final boolean a(int rgb, float[] hsl) {
		// Keeps only colors that AppUtils.isExtremeLightness does not flag.
		return !AppUtils.isExtremeLightness(hsl);
	}
}

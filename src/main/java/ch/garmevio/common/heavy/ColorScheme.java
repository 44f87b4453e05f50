package ch.garmevio.common.heavy;

import android.graphics.Color;

public abstract class ColorScheme {
	protected static final int FORBIDDEN = 0xFF0000;
	protected static final int ALLOWED = 0x00E000;

	// Color values

	private static final int[] CLASSIC = new int[] { 0xC80000, 0xFF3200, 0xFF6400, 0xFF9600, 0xFFC800, 0xFFFF00, 0xC8FF00,
			0x96FF00, 0x64FF00, 0x32FF00, 0x00C800 };
	private static final int[] GARMEVIO = new int[] { 0xC80000, 0xFF3200, 0xFF6400, 0xFF9600, 0xFFC800, 0xFFFF00, 0xC8FF32,
			0x96FF64, 0x64FF96, 0x32FFC8, 0x00C8FF };
	private static final int[] WINTER = new int[] { 0xFF0032, 0xC80064, 0x960096, 0x6400C8, 0x3200FF, 0x0032FF,
			0x0064FF, 0x0096FF, 0x00C8FF, 0x00FFC8, 0x00FF96 };
	protected static final int[] WALLPAPER = new int[] { 0xFF0000, 0xFFCBDB, 0x5A009D, 0x993366, 0x004DFF, 0xFF8000, 0xFF8000,
			0xFFFF00, 0x00BFFF, 0x00FFFF, 0x00FF00 };

	// Singletons
	private static ColorScheme mClassicScheme = new ColorScheme() {
		@Override
		public int getColor(float value) {
			return ColorScheme.getFromGradient(CLASSIC, value);
		}
	};
	private static ColorScheme mGarmevioScheme = new ColorScheme() {
		@Override
		public int getColor(float value) {
			return ColorScheme.getFromGradient(GARMEVIO, value);
		}
	};
	private static ColorScheme mWinterScheme = new ColorScheme() {
		@Override
		public int getColor(float value) {
			return ColorScheme.getFromGradient(WINTER, value);
		}
	};

	// Colour of the scheme at the given value
	public abstract int getColor(float value);

	// Getters for every scheme
	public static ColorScheme getClassic() { return mClassicScheme; }
	public static ColorScheme getGarmevio() { return mGarmevioScheme; }
	public static ColorScheme getWinter() { return mWinterScheme; }

	// Default scheme
	public static ColorScheme getDefault() { return getClassic(); }

	/**
	 * Each 0.1 of value is one gradient step, so 0..1 spans the 11-entry arrays. For example, 0.37
	 * gives section 3 and alpha about 0.7, blending entries 3 and 4. A value of 1.0 or more gives
	 * the last entry, and -0.1 or less gives the first.
	 */
	private static int getFromGradient(int[] iGradient, float value) {
		int lowerColor;

		// find the two nearest colors to the supplied value
		// (value is done in tenths here, so we only need the differences
		// and the limits, not the absolute values, to interpolate between)
		int sectionIndex = (int) (value * 10.f);
		float alphaInBetween = value * 10.f - (float) sectionIndex;

		if (sectionIndex < 0) lowerColor = iGradient[0];
		else if (sectionIndex + 1 >= iGradient.length) lowerColor = iGradient[iGradient.length - 1];
		else lowerColor = interpolateColor(iGradient[sectionIndex], iGradient[sectionIndex + 1], alphaInBetween);

		return lowerColor;
	}

	private static float interpolate(float a, float b, float proportion) {
		return (b - a) * proportion + a;
	}

	/**
	 * Interpolates linearly in HSV space between colours a and b.
	 * 
	 * @param a
	 * @param b
	 * @param proportion
	 * @return opaque colour between a and b; proportion 0 gives the hue,
	 * saturation and value of a, proportion 1 those of b.
	 */
	private static int interpolateColor(int a, int b, float proportion) {
		float[] hsva = new float[3];
		float[] hsvb = new float[3];
		Color.colorToHSV(a, hsva);
		Color.colorToHSV(b, hsvb);
		for (int i = 0; i < 3; i++)
		{
			// Hue is blended as a plain number with no wrap at 360, so a 350° to 10° blend passes
			// through 180°. The result overwrites hsvb in place.
			hsvb[i] = interpolate(hsva[i], hsvb[i], proportion);
		}
		return Color.HSVToColor(hsvb);
	}
}

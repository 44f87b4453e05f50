/*
 * Static helpers that read the current configuration, display and build fields, plus one numeric
 * clamp; none of them keep state. The three screen-size checks share getScreenSize, which isolates
 * the size bits of screenLayout.
 */
package ch.garmevio.common.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

public class Tools {

	public static void messageBox(Context context, String text) {
		new AlertDialog.Builder(context)
			.setMessage(text)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	public static boolean isOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * The device's natural orientation: turned by 90 or 270 degrees, the current orientation is the
	 * other one.
	 */
	public static boolean isNaturalOrientationPortrait(Context context) {
		int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		// Rotation is how far the display is turned from its natural position; e.g. a tablet held
		// in portrait reports ROTATION_90, so true != true gives false: naturally landscape.
		return isOrientationPortrait(context) != turned;
	}

	public static double getDisplayDiagonalInInches(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels over dots per inch gives inches per side; e.g. 480 by 800 at 240 dpi is 2 by
		// about 3.33, a diagonal of about 3.89.
		double width = dm.widthPixels / dm.xdpi;
		double height = dm.heightPixels / dm.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	public static boolean hasPhysicalKeyboard(Context context) {
		// Any keyboard value other than KEYBOARD_NOKEYS, the undefined one included, counts as
		// physical.
		return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	}

	public static boolean isScreenSmall(Context context) {
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static boolean isScreenLarge(Context context) {
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isScreenExtraLarge(Context context) {
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private static int getScreenSize(Context context) {
		// The mask drops the other fields packed into screenLayout, leaving one of the
		// SCREENLAYOUT_SIZE constants.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isAmazonKindleFire() {
		// Null build fields give false before toLowerCase could be called on them.
		if (Build.MANUFACTURER == null || Build.MODEL == null)
			return false;
		return Build.MANUFACTURER.toLowerCase().contains("amazon")
				&& Build.MODEL.toLowerCase().contains("kindle fire");
	}

	public static double clamp(double value, double min, double max) {
		// Values below min give min and values above max give max; e.g. clamp(1.4, 0, 1) is 1.
		return value < min ? min : value > max ? max : value;
	}
}

package ch.garmevio.common.app;

import android.content.Context;

/**
 * The edition of this build, read from the package name.
 */
public class GarmevioApp {

	public static boolean isFree(Context context) {
		return context.getPackageName().contains(".free");
	}

	public static boolean isPro(Context context) {
		return context.getPackageName().contains(".pro");
	}
}

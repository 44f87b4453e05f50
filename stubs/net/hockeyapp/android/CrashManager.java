package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the HockeyApp crash-report client. The crash-report service can't be reached here
 * and is not rebuilt: this class only writes what it is given to the log.
 */
public final class CrashManager {

	private static final String TAG = "CrashManager(stand-in)";

	public static void register(Context context, int app) {
		Log.i(TAG, "crash reports registered: app " + app + ", " + context.getPackageName());
	}
}

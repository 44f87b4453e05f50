package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the Flurry analytics client. The analytics service can't be reached here and is not
 * rebuilt: this class only writes what it is given to the log.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent(stand-in)";

	public static void onStartSession(Context context, int app) {
		Log.i(TAG, "session start: app " + app + ", " + context.getPackageName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getPackageName());
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event: " + event);
	}
}

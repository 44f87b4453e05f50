package ch.garmevio.common.managers;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Usage statistics, handed on to the analytics client (a stand-in in stubs/, see README).
 */
public class FlurryManager {

	public static void startSession(Context context, int app) {
		FlurryAgent.onStartSession(context, app);
	}

	public static void endSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void event(String event) {
		FlurryAgent.logEvent(event);
	}
}
